// Stand-in for Niagara's javax.baja.ui.BMenuItem: a menu item bound to a command; click() does what a user's pick does.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMenuItem
  extends BAbstractButton
{
  public BMenuItem() { }
  public BMenuItem(Command c) { setCommand(c); }
  public void setCommand(Command c) { setCommand(c, true, true); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenuItem.class);
}
