// Stand-in for Niagara's javax.baja.ui.BToolBar: a row of buttons (one per command) and other widgets.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BToolBar
  extends BWidget
{
  /** Adds a button for the command (a toggle button for a toggle command). */
  public BAbstractButton add(String name, Command cmd)
  {
    BAbstractButton b = cmd instanceof ToggleCommand ? new BToggleButton() : new BButton();
    b.setCommand(cmd, true, true);
    add(name, b);
    return b;
  }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BToolBar.class);
}
