/*
 * Workbench history export manager whose model limits the listed and creatable descriptor types to
 * the SQL Server export. makeExportModel supplies the nested model, which reads the manager's
 * current value to decide whether an archive folder type is listed too.
 */
package com.tridium.rdb.sqlserver.history;

import javax.baja.driver.history.BIArchiveFolder;
import javax.baja.driver.ui.history.BHistoryExportManager;
import javax.baja.driver.ui.history.ExportModel;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BSqlServerHistoryExportManager
    extends BHistoryExportManager
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerHistoryExportManager.class);
  
  protected ExportModel makeExportModel()
  {
    return new SqlServerExportModel(this, this);
  }

  static class SqlServerExportModel extends ExportModel
  {
    private final BSqlServerHistoryExportManager owner;

    public SqlServerExportModel(BSqlServerHistoryExportManager owner, BHistoryExportManager manager)
    {
      super(manager);
      this.owner = owner;
    }

    /**
     * Overridden to return SQL specific export descriptors.
     */
    public Type[] getIncludeTypes()
    {
      BObject currentItem = getManager().getCurrentValue();
      // When the current value is an archive folder, that folder's own type is listed as well; any
      // other value, null included, yields only the export type.
      if (currentItem instanceof BIArchiveFolder)
      {
        Type descriptorType = ((BIArchiveFolder)currentItem).getArchiveFolderType();

        return new Type[] { BSqlServerHistoryExport.TYPE, descriptorType };
      }
      else
        return new Type[] { BSqlServerHistoryExport.TYPE };
    }


    /**
     *  Overridden to return SQL specific export descriptors.
     */
    public MgrTypeInfo[] getNewTypes()
    {
      // Only the SQL Server export is offered for creation, whatever the current value is.
      return MgrTypeInfo.makeArray(BSqlServerHistoryExport.TYPE);
    }
  }
}
