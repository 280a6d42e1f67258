// Stand-in for Niagara's javax.baja.ui.text.BTextEditor: an editable text; setText is what typing does (fires textModified).
package javax.baja.ui.text;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTextEditor
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property editable = newProperty(0, true, null);
  public static final Topic textModified = newTopic(0, null);

  public BTextEditor() { }
  public BTextEditor(String s, boolean editable) { setString(text, s == null ? "" : s); setEditable(editable); }

  public String getText() { return getString(text); }

  /** Replaces the text; a change fires textModified, as a user's edit does. */
  public void setText(String s)
  {
    if (s == null) s = "";
    if (s.equals(getText())) return;
    setString(text, s);
    fire(textModified, null, null);
  }

  public void setEditable(boolean b) { setBoolean(editable, b); }

  public String describe() { return getText(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditor.class);
}
