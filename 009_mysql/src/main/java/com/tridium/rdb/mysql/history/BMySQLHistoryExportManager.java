/*
 * Workbench manager for MySQL history exports, which supplies a model whose type lists decide
 * which child components are shown and what can be created. The model is built by makeExportModel,
 * and getIncludeTypes reads the manager's current value on every call, so the listed types follow
 * whichever component the manager is viewing.
 */
package com.tridium.rdb.mysql.history;

import javax.baja.driver.history.BIArchiveFolder;
import javax.baja.driver.ui.history.BHistoryExportManager;
import javax.baja.driver.ui.history.ExportModel;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.mgr.MgrTypeInfo;

public class BMySQLHistoryExportManager
  extends BHistoryExportManager
{
/*-
 class BMySQLHistoryExportManager
 {
 }
 -*/
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
/*@ $com.tridium.rdb.mysql.history.BMySQLHistoryExportManager(3419394106)1.0$ @*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BMySQLHistoryExportManager.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  protected ExportModel makeExportModel()
  {
    // The same manager is passed twice: once to be kept as owner and once to the superclass
    // constructor.
    return new MySQLExportModel(this, this);
  }

  static class MySQLExportModel
    extends ExportModel
  {
    /**
     * Create a export model for the specified manager.
     *
     * @param mgr The parent manager.
     */
    public MySQLExportModel(BMySQLHistoryExportManager mgr, BHistoryExportManager manager)
    {
      super(manager);
      owner = mgr;
    }

    @Override
    public Type[] getIncludeTypes()
    {
      BObject curValue = getManager().getCurrentValue();

      // Inside an archive folder, sub-folders of that folder's own type are listed beside the
      // exports; anywhere else only MySQL exports are listed.
      if (curValue instanceof BIArchiveFolder)
      {
        return new Type[]{ BMySQLHistoryExport.TYPE,
                           ((BIArchiveFolder)curValue).getArchiveFolderType()};
      }
      return new Type[]{BMySQLHistoryExport.TYPE };
    }

    @Override
    public MgrTypeInfo[] getNewTypes()
    {
      // The user can only create MySQL export descriptors here, not folders.
      return MgrTypeInfo.makeArray(BMySQLHistoryExport.TYPE);
    }

    private final BMySQLHistoryExportManager owner;
  }
}
