// Stand-in for Niagara's javax.baja.hx.Command: an event of an hx view, named by its class (lower-case first letter).
package javax.baja.hx;

public abstract class Command
{
  public Command(BHxView view) { this.view = view; }
  public String getId() { String n = getClass().getSimpleName(); return Character.toLowerCase(n.charAt(0)) + n.substring(1); }
  public abstract void handle(HxOp op) throws Exception;
  private final BHxView view;
}
