// Stand-in for Niagara's javax.baja.workbench.CannotSaveException: an editor's value cannot be saved as entered.
package javax.baja.workbench;

public class CannotSaveException
  extends Exception
{
  public CannotSaveException() { }
  public CannotSaveException(String msg) { super(msg); }
  public CannotSaveException(String msg, Throwable cause) { super(msg, cause); }
}
