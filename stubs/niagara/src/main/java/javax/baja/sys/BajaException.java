// Stand-in for Niagara's javax.baja.sys.BajaException: the framework's checked exception.
package javax.baja.sys;

public class BajaException
  extends Exception
{
  public BajaException() { }
  public BajaException(String msg) { super(msg); }
}
