/*
 * Fills a local history from the rows of one database table, one run at a time. make builds an
 * import from a discovered table by matching column tags. descriptorExecute builds a SELECT of the
 * chosen columns ordered by the timestamp column, opens a database connection and a history-space
 * connection, and creates the history on the first run. It then appends every row newer than
 * lastTimestamp, advancing lastTimestamp as it goes. Result-set positions depend on the SELECT's
 * column order: timestamp 1, value 2, status 3, and flags 3 or 4.
 */
package javax.baja.rdb.history;

import com.tridium.rdb.BRdbmsDiscoveredTable;
import com.tridium.rdb.BRdbmsOptionalColumnSelection;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;

import javax.baja.driver.history.BHistoryImport;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.BTrendFlags;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.naming.SlotPath;
import javax.baja.rdb.BRdbms;
import javax.baja.status.BStatus;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.BTypeSpec;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsHistoryImport fills a local history from the rows of a
 * database table, adding on each run the rows newer than lastTimestamp.
 */
public class BRdbmsHistoryImport
  extends BHistoryImport
{
  /**
   * Used in the FROM clause and, when no history id is set, as the history's name;
   * descriptorExecute throws if this is empty.
   */
  public static final Property tableName = newProperty(0, "", null);
  public String getTableName() { return getString(tableName); }
  public void setTableName(String v) { setString(tableName, v, null); }

  public static final Property timestampColumn = newProperty(0, new BRdbmsColumnSelection(), null);
  public BRdbmsColumnSelection getTimestampColumn() { return (BRdbmsColumnSelection)get(timestampColumn); }

  public static final Property valueColumn = newProperty(0, new BRdbmsColumnSelection(), null);
  public BRdbmsColumnSelection getValueColumn() { return (BRdbmsColumnSelection)get(valueColumn); }

  /**
   * When marked unspecified, no status column is selected and every record gets BStatus.ok.
   */
  public static final Property statusColumn = newProperty(0, new BRdbmsOptionalColumnSelection(), null);
  public BRdbmsOptionalColumnSelection getStatusColumn() { return (BRdbmsOptionalColumnSelection)get(statusColumn); }

  /**
   * When marked unspecified, no flags column is selected and records keep their default trend
   * flags.
   */
  public static final Property trendFlagsColumn = newProperty(0, new BRdbmsOptionalColumnSelection(), null);
  public BRdbmsOptionalColumnSelection getTrendFlagsColumn() { return (BRdbmsOptionalColumnSelection)get(trendFlagsColumn); }

  /** The timestamp of the newest row imported so far. */
  public static final Property lastTimestamp = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  public BAbsTime getLastTimestamp() { return (BAbsTime)get(lastTimestamp); }
  public void setLastTimestamp(BAbsTime v) { set(lastTimestamp, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsHistoryImport.class);

  /**
   * An import of a discovered table into the local history id (the database's
   * name and the table's when null); the columns named TIMESTAMP, VALUE, STATUS
   * and TRENDFLAGS (case ignored) are selected where the table has them.
   */
  public static BRdbmsHistoryImport make(BRdbmsDiscoveredTable table, BHistoryId id)
  {
    BRdbmsHistoryImport d = new BRdbmsHistoryImport();
    d.setTableName(table.getTableName());
    // All four lookups search the timestamp column's range, so every selection is an enum over
    // that one range of column tags.
    BEnumRange range = table.getTimestampColumn().getRange();
    // If no tag matches TIMESTAMP (or VALUE on the next line), the discovered table's own choice
    // of column is kept.
    d.getTimestampColumn().setColumn(select(range, "TIMESTAMP", table.getTimestampColumn()));
    d.getValueColumn().setColumn(select(range, "VALUE", table.getValueColumn()));
    // Both lookups fall back to null so that a miss can be told apart and marked unspecified.
    BDynamicEnum status = select(range, "STATUS", null), flags = select(range, "TRENDFLAGS", null);
    // With no STATUS tag, the table's status choice is kept but flagged unspecified, so
    // descriptorExecute leaves it out of the SELECT.
    d.getStatusColumn().setColumn(status == null ? table.getStatusColumn() : status);
    d.getStatusColumn().setUnspecified(status == null);
    // With no TRENDFLAGS tag, ordinal 0 of the range fills the slot; the unspecified flag keeps it
    // out of the query.
    d.getTrendFlagsColumn().setColumn(flags == null ? BDynamicEnum.make(0, range) : flags);
    d.getTrendFlagsColumn().setUnspecified(flags == null);
    // A null id leaves the history id null, and descriptorExecute then derives database name /
    // table name.
    if (id != null) d.setHistoryId(id);
    return d;
  }

  /**
   * Returns the first ordinal whose slot-path-unescaped tag equals name, ignoring case (a tag
   * "timestamp" matches "TIMESTAMP"), else otherwise.
   */
  private static BDynamicEnum select(BEnumRange range, String name, BDynamicEnum otherwise)
  {
    for (int o : range.getOrdinals())
      if (SlotPath.unescape(range.getTag(o)).equalsIgnoreCase(name)) return BDynamicEnum.make(o, range);
    return otherwise;
  }

  /**
   * Appends the table's rows newer than lastTimestamp to the local history,
   * creating it (numeric, boolean or string records, after the value column's
   * type) on the first run.
   */
  protected void descriptorExecute(Context cx)
    throws Exception
  {
    BRdbms db = (BRdbms)getDevice();
    if (db == null) throw new BajaRuntimeException("Import is not under a database");
    if (getTableName().isEmpty()) throw new BajaRuntimeException("No table name");
    // These two booleans decide both which columns are selected and which result-set indexes are
    // read below.
    boolean status = !getStatusColumn().getUnspecified(), flags = !getTrendFlagsColumn().getUnspecified();
    String ts = getTimestampColumn().getColumnName();
    // For example, columns T, V and S with flags unspecified give "SELECT T, V, S FROM tbl ORDER
    // BY T". Ascending order lets lastTimestamp move forward row by row.
    String sql = "SELECT " + ts + ", " + getValueColumn().getColumnName() +
      (status ? ", " + getStatusColumn().getColumnName() : "") +
      (flags ? ", " + getTrendFlagsColumn().getColumnName() : "") +
      " FROM " + getTableName() + " ORDER BY " + ts;
    BHistoryId id = getHistoryId().isNull() ? BHistoryId.make(db.getName(), getTableName()) : getHistoryId();
    // Read once, so every row in this run is compared against the value from before the run.
    BAbsTime last = getLastTimestamp();

    // Both connections are closed when the block ends, including when it throws.
    try (Connection conn = db.getConnection();
         HistorySpaceConnection hc = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(cx))
    {
      ResultSet rs = conn.createStatement().executeQuery(sql);
      BIHistory history = hc.getHistory(id);
      if (history == null)
      {
        // The record type comes from the SQL type of column 2, the value column; it only matters
        // when the history does not exist yet.
        BHistoryConfig config = new BHistoryConfig(id, recordType(rs.getMetaData().getColumnType(2)));
        config.setTimeZone(BTimeZone.getLocal());
        history = hc.createHistory(config);
      }
      int n = 0;
      while (rs.next())
      {
        BAbsTime t = BRdbmsHistoryExport.readTimestamp(rs, ts, db);
        // Skips null timestamps and any at or before last: with last at 10:00, a row at 10:00 is
        // skipped and a row at 10:01 is appended.
        if (t.isNull() || (!last.isNull() && !t.isAfter(last))) continue;
        // The record class follows the history's own config, so toValue converts to an existing
        // history's type even if the column's SQL type has since changed.
        BTrendRecord r = (BTrendRecord)history.getConfig().makeRecord();
        r.set(t, toValue(r, rs), status ? BStatus.make(rs.getInt(3)) : BStatus.ok);
        // The flags column is at index 4 when status precedes it, else at 3.
        if (flags) r.setTrendFlags(BTrendFlags.make(rs.getInt(status ? 4 : 3)));
        hc.append(history, r);
        // Set after each append, so if a later row fails, the next run resumes after the last
        // appended row.
        setLastTimestamp(t);
        n++;
      }
      rs.close();
      // Stores the derived id after the first successful run so later runs keep using it.
      if (getHistoryId().isNull()) setHistoryId(id);
    }
  }

  /**
   * BIT and BOOLEAN give boolean records, and the integer, floating and decimal types give numeric
   * records; every other SQL type (text, dates and so on) gives string records.
   */
  private static BTypeSpec recordType(int sqlType)
  {
    switch (sqlType)
    {
      case Types.BIT: case Types.BOOLEAN:
        return BBooleanTrendRecord.TYPE.getTypeSpec();
      case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT: case Types.REAL:
      case Types.FLOAT: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
        return BNumericTrendRecord.TYPE.getTypeSpec();
      default:
        return BStringTrendRecord.TYPE.getTypeSpec();
    }
  }

  /**
   * Reads column 2 to suit the record class. For any other record type, the text is parsed with
   * decodeFromString of the record's current value, and a SQL NULL becomes an empty BString.
   */
  private static BValue toValue(BTrendRecord r, ResultSet rs)
    throws Exception
  {
    if (r instanceof BNumericTrendRecord) return BDouble.make(rs.getDouble(2));
    if (r instanceof BBooleanTrendRecord) return BBoolean.make(rs.getBoolean(2));
    String s = rs.getString(2);
    if (r instanceof BStringTrendRecord || s == null) return BString.make(s == null ? "" : s);
    return (BValue)((BSimple)r.getValue()).decodeFromString(s);
  }
}
