// Stand-in for Niagara's javax.baja.ui.BRadioButton: a radio button whose toggle command belongs to a group.
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRadioButton
  extends BToggleButton
{
  public BRadioButton() { }
  public BRadioButton(ToggleCommandGroup group, String text) { this(group, text, false); }
  public BRadioButton(ToggleCommandGroup group, String text, boolean selected)
  {
    ToggleCommand c = new ToggleCommand(this, text);
    group.add(c);
    setCommand(c, true, false);
    if (selected) setSelected(true);
  }

  /** A user's click selects this one of its group. */
  public void click() { if (isEnabled()) setSelected(true); }

  public String describe() { return (isSelected() ? "(o) " : "( ) ") + getText(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRadioButton.class);
}
