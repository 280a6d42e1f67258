// Stand-in for Niagara's javax.baja.workbench.fieldeditor.BWbFieldEditor: an editor of one property's value.
package javax.baja.workbench.fieldeditor;

import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

public abstract class BWbFieldEditor
  extends BWbEditor
{
  public static final Topic actionPerformed = newTopic(0, null);

  /** For a slot of the editor itself, its flags; for the edited property's slot, the editor goes readonly with it. */
  public void setFlags(Slot s, int flags, Context cx)
  {
    if (getSlot(s.getName()) == s) { super.setFlags(s, flags, cx); return; }
    editedFlags = flags;
    setReadonly((flags & Flags.READONLY) != 0);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbFieldEditor.class);
  private int editedFlags;
}
