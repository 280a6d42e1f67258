// Stand-in for Niagara's javax.baja.sys.BajaException: the framework's checked exception.
package javax.baja.sys;

public class BajaException
  extends Exception
{
  public BajaException() { }
  public BajaException(String msg) { super(msg); }
  public BajaException(Throwable cause) { super(cause); }
  public BajaException(String msg, Throwable cause) { super(msg, cause); }
}
