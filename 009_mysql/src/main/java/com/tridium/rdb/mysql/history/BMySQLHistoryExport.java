package com.tridium.rdb.mysql.history;

import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Export descriptor type returned by the MySQL history device extension; it adds nothing to the
 * inherited RDBMS export behavior.
 */
public class BMySQLHistoryExport
     extends BRdbmsHistoryExport
{
  /*-
  class BMySQLHistoryExport
  {
  }
  -*/
  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
  /*@ $com.tridium.rdb.mysql.history.BMySQLHistoryExport(3419394106)1.0$ @*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BMySQLHistoryExport.class);

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
}
