// Stand-in for Niagara's javax.baja.workbench.view.BWbView: a Workbench view on a value; BWbShell.hyperlink mounts and loads it.
package javax.baja.workbench.view;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbEditor;

public abstract class BWbView
  extends BWbEditor
{
  /** Called when the view becomes (activated) or stops being (deactivated) the one shown. */
  public void activated() { }
  public void deactivated() { }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbView.class);
}
