// Stand-in for Niagara's javax.baja.ui.BButton: a push button for a command.
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.enums.BButtonStyle;

public class BButton
  extends BAbstractButton
{
  public static final Property buttonStyle = newProperty(0, BButtonStyle.normal, null);

  public BButton() { }
  public BButton(Command c) { setCommand(c, true, true); }

  public void setButtonStyle(BButtonStyle s) { set(buttonStyle, s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButton.class);
}
