package com.tridium.rdb.oracle.history;

import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Oracle history device extension; exports use the Oracle history export type.
 */
public class BOracleHistoryDeviceExt
  extends BRdbmsHistoryDeviceExt
{
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleHistoryDeviceExt.class);

  @Override
  public Type getExportDescriptorType() { return BOracleHistoryExport.TYPE; }
}
