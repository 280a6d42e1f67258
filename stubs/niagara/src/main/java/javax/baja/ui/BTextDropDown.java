// Stand-in for Niagara's javax.baja.ui.BTextDropDown: a text field with a list of choices; choosing or typing fires valueModified.
package javax.baja.ui;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.list.BList;
import javax.baja.ui.text.BTextEditor;

public class BTextDropDown
  extends BWidget
{
  public static final Property editor = newProperty(0, new BTextField(), null);
  public static final Property dropDownEnabled = newProperty(0, true, null);
  public static final Topic valueModified = newTopic(0, null);
  public static final Topic actionPerformed = newTopic(0, null);

  public BTextDropDown() { this("", 20, true); }
  /**
   * The columns argument is ignored in this stub, while Niagara's drop-down uses it to size its
   * text field.
   */
  public BTextDropDown(String s, int columns, boolean editable)
  {
    getEditor().setString(BTextEditor.text, s == null ? "" : s);
    getEditor().setEditable(editable);
    linkTo("edit", getEditor(), BTextEditor.textModified, valueModified);
    linkTo("enter", getEditor(), BTextField.actionPerformed, actionPerformed);
  }

  public BTextField getEditor() { return (BTextField)get(editor); }
  public BList getList() { return list; }
  public String getText() { return getEditor().getText(); }
  public void setText(String s) { getEditor().setText(s); }
  public boolean isDropDownEnabled() { return getBoolean(dropDownEnabled); }
  public void setDropDownEnabled(boolean b) { setBoolean(dropDownEnabled, b); }

  /** A user's pick from the list: its text goes in the field. */
  public void choose(int index)
  {
    if (!isEnabled() || !isDropDownEnabled()) return;
    setText(String.valueOf(list.getItem(index)));
    fire(actionPerformed, null, null);
  }

  public String describe() { return getText() + " " + list.describe(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextDropDown.class);
  private final BList list = new BList();
}
