// Stand-in for Niagara's javax.baja.ui.BTextField: a one-line text editor; enter() is a user's Enter key (actionPerformed).
package javax.baja.ui;

import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.text.BTextEditor;

public class BTextField
  extends BTextEditor
{
  public static final Topic actionPerformed = newTopic(0, null);

  public BTextField() { }
  public BTextField(String s, int columns, boolean editable) { super(s, editable); this.columns = columns; }

  public void enter() { fire(actionPerformed, null, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextField.class);
  private int columns = 20;
}
