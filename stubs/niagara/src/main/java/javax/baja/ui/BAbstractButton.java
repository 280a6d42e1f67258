// Stand-in for Niagara's javax.baja.ui.BAbstractButton: a button bound to a command; click() is a user's press.
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractButton
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);

  public String getText() { return getString(text); }
  public void setText(String s) { setString(text, s == null ? "" : s); }
  public Command getCommand() { return command; }
  /** Enables the button and the command it is bound to. */
  public void setEnabled(boolean b) { super.setEnabled(b); if (command != null) command.setEnabled(b); }
  public void setImage(javax.baja.gx.BImage i) { image = i; }
  private javax.baja.gx.BImage image;

  /** Binds the command; its label becomes the text when useText. */
  public void setCommand(Command c, boolean useText, boolean useIcon)
  {
    command = c;
    if (useText && c != null) setText(c.getLabel());
  }

  /** A user's press: an enabled button invokes its command. */
  public void click()
  {
    if (isEnabled() && command != null) command.invoke();
  }

  public String describe() { return getText(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractButton.class);
  Command command;
}
