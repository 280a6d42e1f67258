// Stand-in for Niagara's com.tridium.history.BHistoryTimeQuery: the records of a history in a time range.
package com.tridium.history;

import java.util.List;

import com.tridium.history.collection.BRecordTable;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryRecord;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryTimeQuery
  extends BRecordTable
{
  public BHistoryTimeQuery(BHistoryConfig config, List<? extends BHistoryRecord> records) { super(config, records); }
  public BHistoryTimeQuery combine(BHistoryTimeQuery other) { return new BHistoryTimeQuery(getConfig(), super.combine(other).getRecords()); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryTimeQuery.class);
}
