// Stand-in for Niagara's javax.baja.ui.BToggleButton: a button that stays selected; bound to a ToggleCommand it shows the command's state.
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BToggleButton
  extends BAbstractButton
{
  public static final Property selected = newProperty(0, false, null);

  public BToggleButton() { }
  public BToggleButton(String text) { setText(text); }

  public boolean isSelected() { return getBoolean(selected); }

  /** Selects or clears, through the bound toggle command when there is one. */
  public void setSelected(boolean s)
  {
    if (command instanceof ToggleCommand) ((ToggleCommand)command).setSelected(s);
    else setBoolean(selected, s);
  }

  public void setCommand(Command c, boolean useText, boolean useIcon)
  {
    super.setCommand(c, useText, useIcon);
    if (c instanceof ToggleCommand)
    {
      ((ToggleCommand)c).button = this;
      setBoolean(selected, ((ToggleCommand)c).isSelected());
    }
  }

  /** A user's click toggles the button. */
  public void click() { if (!isEnabled()) return; if (command instanceof ToggleCommand) command.invoke(); else setSelected(!isSelected()); }

  public BToggleButton(Command c, boolean useText, boolean useIcon) { setCommand(c, useText, useIcon); }
  public boolean getSelected() { return isSelected(); }

  public String describe() { return (isSelected() ? "[x] " : "[ ] ") + getText(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BToggleButton.class);
}
