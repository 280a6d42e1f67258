// Stand-in for Niagara's javax.baja.license.LicenseException: a licence refusal.
package javax.baja.license;

public class LicenseException
  extends javax.baja.sys.BajaRuntimeException
{
  public LicenseException(String msg) { super(msg); }
}
