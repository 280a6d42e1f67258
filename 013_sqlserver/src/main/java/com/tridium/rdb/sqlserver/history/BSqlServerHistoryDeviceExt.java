/*
 * History device extension whose export descriptors are of the SQL Server export type.
 */
package com.tridium.rdb.sqlserver.history;

import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSqlServerHistoryDeviceExt
  extends BRdbmsHistoryDeviceExt
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerHistoryDeviceExt.class);

  /**
   * Reports the SQL Server export type as this extension's export descriptor type.
   */
  public Type getExportDescriptorType()           { return BSqlServerHistoryExport.TYPE; }
}
