// Stand-in for Niagara's javax.baja.license.Feature: a licensed feature; check() throws when it is not licensed.
package javax.baja.license;

public class Feature
{
  Feature(String vendor, String name) { this.vendor = vendor; this.name = name; }
  public String get(String attr) { return null; }
  public String get(String attr, String def) { return def; }
  public void check() throws FeatureNotLicensedException { throw new FeatureNotLicensedException(vendor + ":" + name); }
  public String toString() { return vendor + ":" + name; }
  private final String vendor, name;
}
