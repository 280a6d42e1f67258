// Stand-in for Niagara's javax.baja.naming.UnresolvedException: an ord that cannot be resolved.
package javax.baja.naming;

public class UnresolvedException
  extends javax.baja.sys.BajaRuntimeException
{
  public UnresolvedException(String msg) { super(msg); }
  public UnresolvedException(String msg, Throwable cause) { super(msg, cause); }
}
