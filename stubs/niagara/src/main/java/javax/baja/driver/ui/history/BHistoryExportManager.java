// Stand-in for Niagara's javax.baja.driver.ui.history.BHistoryExportManager: the manager view of a history device extension's export descriptors.
package javax.baja.driver.ui.history;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.BAbstractManager;
import javax.baja.workbench.mgr.MgrModel;

public abstract class BHistoryExportManager
  extends BAbstractManager
{
  protected abstract ExportModel makeExportModel();

  protected MgrModel makeModel() { return makeExportModel(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryExportManager.class);
}
