// Stand-in for Niagara's javax.baja.naming.SyntaxException: an ord that cannot be parsed.
package javax.baja.naming;

public class SyntaxException
  extends javax.baja.sys.BajaRuntimeException
{
  public SyntaxException(String msg) { super(msg); }
}
