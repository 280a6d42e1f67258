// Stand-in for Niagara's javax.baja.hx.BHxView: a server-side web view: writes its HTML, updates, and processes events (form posts) through its commands.
package javax.baja.hx;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHxView
  extends BObject
{
  public abstract void write(HxOp op) throws Exception;
  public void update(HxOp op) throws Exception { }

  /** Runs the command named by the "event" form value, if it is one of this view's. */
  public boolean process(HxOp op) throws Exception
  {
    String event = op.getFormValue("event");
    for (Command c : events) if (c.getId().equals(event)) { c.handle(op); return true; }
    return false;
  }

  protected void registerEvent(Command c) { events.add(c); }

  /** Sends the browser to the uri. */
  public void redirect(HxOp op, String uri) { op.setRedirect(uri); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxView.class);
  private final List<Command> events = new ArrayList<>();
}
