// Stand-in for Niagara's javax.baja.workbench.BWbEditor: the base of Workbench views and field editors. loadValue calls
// doLoadValue and clears the modified flag; saveValue/save call doSaveValue; setModified (the action) marks it modified
// and fires pluginModified.
package javax.baja.workbench;

import javax.baja.sys.Action;
import javax.baja.sys.BObject;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;
import javax.baja.ui.BWidgetShell;

public abstract class BWbEditor
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);
  public static final Action setModified = newAction(0, null);
  public static final Topic pluginModified = newTopic(0, null);

  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget w) { setWidget(content, w); }

  public void setModified() { invoke(setModified, null, null); }
  public void doSetModified()
  {
    if (loading) return;
    modified = true;
    fire(pluginModified, null, null);
  }
  public boolean isModified() { return modified; }
  public void clearModified() { modified = false; }

  /** The context the value was loaded with. */
  public javax.baja.sys.Context getCurrentContext() { return currentContext; }
  private javax.baja.sys.Context currentContext;

  public BObject getCurrentValue() { return value; }

  public void loadValue(BObject v) { loadValue(v, null); }
  public void loadValue(BObject v, Context cx)
  {
    loading = true;
    try
    {
      value = v;
      currentContext = cx;
      doLoadValue(v, cx);
    }
    catch (RuntimeException e) { throw e; }
    catch (Exception e) { throw new BajaRuntimeException(e); }
    finally { loading = false; }
    modified = false;
  }

  /** Saves the edits into the loaded value (or a new one) and answers it. */
  public BObject saveValue(Context cx) throws Exception
  {
    BObject r = doSaveValue(value, cx);
    if (r != null) value = r;
    modified = false;
    return r;
  }

  public BObject saveValue() throws Exception { return saveValue(null); }

  /** The Save command. */
  public void save() throws Exception { saveValue(null); }

  protected abstract void doLoadValue(BObject v, Context cx) throws Exception;
  protected BObject doSaveValue(BObject v, Context cx) throws Exception { throw new CannotSaveException(getType() + " does not save"); }

  public boolean isReadonly() { return readonly; }
  public void setReadonly(boolean r) { readonly = r; doSetReadonly(r); }
  protected void doSetReadonly(boolean r) { setEnabled(!r); }

  /** The Workbench window this editor is in; from a dialog, its owner's. */
  public BWbShell getWbShell()
  {
    BWidgetShell s = getShell();
    while (s instanceof BDialog && ((BDialog)s).getOwner() != null) s = ((BDialog)s).getOwner().getShell();
    return s instanceof BWbShell ? (BWbShell)s : null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWbEditor.class);

  private BObject value;
  private boolean modified, loading, readonly;
}
