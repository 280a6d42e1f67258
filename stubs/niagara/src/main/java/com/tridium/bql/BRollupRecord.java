// Stand-in for the host's history rollup row (bql history:HistoryRollup.rollup): count, min, max, avg and sum of the values in one interval.
package com.tridium.bql;

import javax.baja.history.BHistoryRecord;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRollupRecord
  extends BHistoryRecord
{
  public static final Property count = newProperty(0, 0, null);
  public static final Property min = newProperty(0, 0.0, null);
  public static final Property max = newProperty(0, 0.0, null);
  public static final Property avg = newProperty(0, 0.0, null);
  public static final Property sum = newProperty(0, 0.0, null);
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRollupRecord.class);
}
