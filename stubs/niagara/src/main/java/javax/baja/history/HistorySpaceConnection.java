// Stand-in for Niagara's javax.baja.history.HistorySpaceConnection: a connection to a history space: read, append, update and query records.
package javax.baja.history;

import javax.baja.collection.BITable;
import javax.baja.sys.BAbsTime;

public interface HistorySpaceConnection
  extends AutoCloseable
{
  BIHistory getHistory(BHistoryId id);
  BIHistory[] getHistories();
  boolean exists(BHistoryId id);
  BIHistory createHistory(BHistoryConfig config);
  void append(BIHistory history, BHistoryRecord record);
  /** Replaces the record with the same timestamp. */
  void update(BIHistory history, BHistoryRecord record);
  int getRecordCount(BIHistory history);
  BAbsTime getFirstTimestamp(BIHistory history);
  BAbsTime getLastTimestamp(BIHistory history);
  /** The records from start (included) to end (excluded); NULL = open. */
  BITable<BHistoryRecord> timeQuery(BIHistory history, BAbsTime start, BAbsTime end);
  default void close() { }
}
