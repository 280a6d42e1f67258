/*
 * Export descriptor that takes all its behavior from the relational-database history export and
 * only registers its own type.
 */
package com.tridium.rdb.sqlserver.history;

import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSqlServerHistoryExport
  extends BRdbmsHistoryExport
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerHistoryExport.class);

}
