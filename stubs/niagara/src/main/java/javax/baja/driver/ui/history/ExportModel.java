// Stand-in for Niagara's javax.baja.driver.ui.history.ExportModel: the rows of a history export manager are the children whose type is one of its include types.
package javax.baja.driver.ui.history;

import javax.baja.sys.BComponent;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrColumn;
import javax.baja.workbench.mgr.MgrModel;

public abstract class ExportModel
  extends MgrModel
{
  public ExportModel(BHistoryExportManager manager) { super(manager); }

  /** The types of the rows (export descriptors, archive folders). */
  public abstract Type[] getIncludeTypes();

  public boolean accept(BComponent c)
  {
    for (Type t : getIncludeTypes()) if (c.getType().is(t)) return true;
    return false;
  }

  /** The manager's New for the histories chosen in its dialog: one export of the first new type each, added under the viewed component. */
  public BComponent[] newExports(javax.baja.history.BHistoryId[] ids) throws Exception
  {
    BComponent container = (BComponent)getManager().getCurrentValue();
    BComponent[] made = new BComponent[ids.length];
    for (int i = 0; i < ids.length; i++)
    {
      javax.baja.driver.history.BArchiveDescriptor d = (javax.baja.driver.history.BArchiveDescriptor)newInstance(getNewTypes()[0]);
      d.setHistoryId(ids[i]);
      String name = javax.baja.naming.SlotPath.escape(ids[i].getHistoryName());
      for (int n = 1; container.get(name) != null; n++) name = javax.baja.naming.SlotPath.escape(ids[i].getHistoryName()) + n;
      container.add(name, d);
      made[i] = d;
    }
    refresh();
    return made;
  }

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name(), new MgrColumn.Type() }; }
}
