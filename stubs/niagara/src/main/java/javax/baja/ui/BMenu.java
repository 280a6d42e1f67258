// Stand-in for Niagara's javax.baja.ui.BMenu: a menu of items bound to commands; open() records it as the menu shown.
package javax.baja.ui;

import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMenu
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);

  public BMenu() { }
  public BMenu(String label) { setString(text, label); }

  public BMenuItem add(String name, Command cmd)
  {
    BMenuItem item = new BMenuItem(cmd);
    add(name, item);
    return item;
  }

  /** Shows the menu at x, y over the owner (here: it becomes the last menu opened). */
  public void open(BWidget owner, double x, double y) { lastOpened = this; }

  public String describe() { return getString(text); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMenu.class);
  private static volatile BMenu lastOpened;
}
