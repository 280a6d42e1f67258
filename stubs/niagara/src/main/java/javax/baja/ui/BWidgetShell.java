// Stand-in for Niagara's javax.baja.ui.BWidgetShell: a window; the root of a widget tree. Showing content in it
// starts the shell and mounts (starts) the content, as opening a window does.
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BWidgetShell
  extends BWidget
{
  public static final Property content = newProperty(0, new BNullWidget(), null);

  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget w)
  {
    if (!isRunning()) start();
    setWidget(content, w);
  }

  /** Closes the window: its widgets are stopped. */
  public void close() { stop(); }

  /** Shows the busy cursor while a long task runs. */
  public void enterBusy() { busy++; }
  public void exitBusy() { if (busy > 0) busy--; }
  private int busy;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWidgetShell.class);
}
