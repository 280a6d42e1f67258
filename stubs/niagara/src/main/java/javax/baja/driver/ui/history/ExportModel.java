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

  protected MgrColumn[] makeColumns() { return new MgrColumn[] { new MgrColumn.Name(), new MgrColumn.Type() }; }
}
