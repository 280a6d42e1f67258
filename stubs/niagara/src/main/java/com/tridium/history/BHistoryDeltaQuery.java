// Stand-in for Niagara's com.tridium.history.BHistoryDeltaQuery: numeric records in a range whose values are the change since the record before.
package com.tridium.history;

import java.util.ArrayList;
import java.util.List;

import com.tridium.history.collection.BRecordTable;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.sys.BDouble;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryDeltaQuery
  extends BRecordTable
{
  public BHistoryDeltaQuery(BHistoryConfig config, List<? extends BHistoryRecord> records) { super(config, records); }

  /** Deltas of the records in range; previous is the record just before the range (null: the first one has no delta and is left out). */
  public static BHistoryDeltaQuery make(BHistoryConfig config, BHistoryRecord previous, List<? extends BHistoryRecord> inRange)
  {
    List<BHistoryRecord> l = new ArrayList<>();
    BHistoryRecord prev = previous;
    for (BHistoryRecord r : inRange)
    {
      if (prev != null)
      {
        BNumericTrendRecord d = (BNumericTrendRecord)r.newCopy(true);
        double delta = ((BNumericTrendRecord)r).getNumericValue() - ((BNumericTrendRecord)prev).getNumericValue();
        d.set(BNumericTrendRecord.value, BDouble.make(Math.round(delta * 1e9) / 1e9));
        l.add(d);
      }
      prev = r;
    }
    return new BHistoryDeltaQuery(config, l);
  }

  public BHistoryDeltaQuery combine(BHistoryDeltaQuery other) { return new BHistoryDeltaQuery(getConfig(), super.combine(other).getRecords()); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryDeltaQuery.class);
}
