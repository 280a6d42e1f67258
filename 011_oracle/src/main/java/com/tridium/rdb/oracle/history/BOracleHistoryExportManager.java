/*
 * Gives the history export manager a model limited to Oracle exports. makeExportModel installs the
 * nested model, which lists Oracle export rows, also lists the folder type when the manager's
 * current value is an archive folder, and offers only the Oracle export type for new rows.
 */
package com.tridium.rdb.oracle.history;

import javax.baja.driver.history.BIArchiveFolder;
import javax.baja.driver.ui.history.BHistoryExportManager;
import javax.baja.driver.ui.history.ExportModel;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrTypeInfo;

/**
 * The export manager of an Oracle database's histories: its rows are the
 * Oracle history exports (and archive folders), and it makes Oracle exports.
 */
public class BOracleHistoryExportManager
  extends BHistoryExportManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleHistoryExportManager.class);

  protected ExportModel makeExportModel()
  {
    return new OracleExportModel(this);
  }

  static class OracleExportModel
    extends ExportModel
  {
    OracleExportModel(BHistoryExportManager manager) { super(manager); }

    public Type[] getIncludeTypes()
    {
      BObject curValue = getManager().getCurrentValue();
      if (curValue instanceof BIArchiveFolder)
        return new Type[] { BOracleHistoryExport.TYPE, ((BIArchiveFolder)curValue).getArchiveFolderType() };
      return new Type[] { BOracleHistoryExport.TYPE };
    }

    public MgrTypeInfo[] getNewTypes()
    {
      return MgrTypeInfo.makeArray(BOracleHistoryExport.TYPE);
    }
  }
}
