// Stand-in for Niagara's javax.baja.license.FeatureNotLicensedException: a feature that the licence does not grant.
package javax.baja.license;

public class FeatureNotLicensedException
  extends LicenseException
{
  public FeatureNotLicensedException(String feature) { super("Feature not licensed: " + feature); }
}
