/*
 * Declares the export descriptor type that the Oracle device extension and export manager name; it
 * only registers its own Type.
 */
package com.tridium.rdb.oracle.history;

import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Oracle history export descriptor.
 */
public class BOracleHistoryExport
  extends BRdbmsHistoryExport
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleHistoryExport.class);
}
