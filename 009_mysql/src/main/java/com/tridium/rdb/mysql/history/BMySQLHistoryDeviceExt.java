package com.tridium.rdb.mysql.history;

import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * MySQL history device extension; exports use the MySQL history export type.
 */
public class BMySQLHistoryDeviceExt
     extends BRdbmsHistoryDeviceExt
{
  /*-
   class BMySQLHistoryDeviceExt
   {
   }
   -*/
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.tridium.rdb.mysql.history.BMySQLHistoryDeviceExt(483044540)1.0$ @*/

  ////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  /**
   * Get the type.
   */
  public static final Type TYPE = Sys.loadType(BMySQLHistoryDeviceExt.class);

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////  

  @Override
  public Type getExportDescriptorType() { return BMySQLHistoryExport.TYPE; }

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
