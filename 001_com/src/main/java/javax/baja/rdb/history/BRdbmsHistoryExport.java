/*
 * Copies the records of one station history into a relational table, one run at a time, inside a
 * single transaction. descriptorExecute finds the database and its history extension among the
 * ancestors and derives the table name and layout from the export mode. It creates the table, and
 * its sequence or index, when they are missing, and registers the history in HISTORY_CONFIG or
 * HISTORY_TYPE_MAP. It then batch-inserts the records after a start time. SQL comes from a
 * BRdbmsDeprecatedDialect built for the database, and lastTimestamp carries progress between runs.
 */
package javax.baja.rdb.history;

import com.tridium.rdb.BRdbmsDeprecatedDialect;
import com.tridium.rdb.jdbc.RdbmsDialect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.baja.driver.history.BHistoryExport;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.ddl.CreateSequence;
import javax.baja.sys.BComplex;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Cursor;
import javax.baja.timezone.BTimeZone;
import javax.baja.security.BPassword;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsHistoryExport exports one local history into a database
 * table, adding on each run the records newer than lastTimestamp.
 */
public class BRdbmsHistoryExport
  extends BHistoryExport
{
  /** The user to export as; empty uses the database's user. */
  public static final Property userName = newProperty(0, "", null);
  public String getUserName() { return getString(userName); }
  public void setUserName(String v) { setString(userName, v, null); }

  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }

  /** The timestamp of the newest record exported so far. */
  public static final Property lastTimestamp = newProperty(Flags.READONLY, BAbsTime.NULL, null);
  /**
   * Set only after a successful commit, to the timestamp of the last record inserted. A failed run
   * leaves it unchanged, so the next run covers the same range again.
   */
  public BAbsTime getLastTimestamp() { return (BAbsTime)get(lastTimestamp); }
  public void setLastTimestamp(BAbsTime v) { set(lastTimestamp, v, null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsHistoryExport.class);

  /**
   * Exports the records newer than the start (lastTimestamp, or the newest
   * timestamp in the table when useLastTimestamp is off) in one transaction.
   * byHistoryId: one table per history, listed in HISTORY_CONFIG;
   * byHistoryType: one table per record type with a HISTORY_ID column,
   * listed in HISTORY_TYPE_MAP.  The deprecated dialect gives the SQL.
   */
  protected void descriptorExecute(Context cx)
    throws Exception
  {
    BRdbms db = (BRdbms)getDevice();
    BRdbmsHistoryDeviceExt ext = null;
    // Walks up from the parent to the first BRdbmsHistoryDeviceExt. Without one, or without a
    // BRdbms device, the run fails before any connection is opened.
    for (BComplex c = getParent(); c != null && ext == null; c = c.getParent())
      if (c instanceof BRdbmsHistoryDeviceExt) ext = (BRdbmsHistoryDeviceExt)c;
    if (db == null || ext == null) throw new BajaRuntimeException("Export is not under a database's histories");
    BIHistory history = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getHistory(getHistoryId());
    if (history == null) throw new BajaRuntimeException("History not found: " + getHistoryId());
    BHistoryConfig config = history.getConfig();

    BRdbmsDeprecatedDialect dialect = BRdbmsDeprecatedDialect.make(db);
    // The history config's zone is given to the dialect before any SQL is built, but only when the
    // extension asks for it.
    if (ext.getUseHistoryConfigTimeZone()) dialect.setTimeZone(config.getTimeZone());
    boolean byType = db.getExportMode().getOrdinal() == BRdbmsHistoryExportMode.BY_HISTORY_TYPE;
    Property[] template = config.makeRecord().getPropertiesArray();
    // For example, device dev1 and history temp give dev1_temp before mangling. In by-type mode,
    // every history of one record type maps to one table named after the record type.
    String table = makeTableName(dialect, byType ? config.getRecordType().getTypeName()
                                                 : getHistoryId().getDeviceName() + "_" + getHistoryId().getHistoryName());
    // A shared by-type table needs a HISTORY_ID column to tell apart the rows of different
    // histories; a per-history table has no extra columns.
    String[] extra = byType ? new String[] { HISTORY_ID } : new String[0];
    BTimeZone dbZone = getStoredTimeZone(db, dialect, ext, config);

    try (Connection conn = db.getConnection(ext.getUserName(db, this), ext.getPassword(db, this)))
    {
      // With auto-commit off, the table, the config row and the record inserts are committed
      // together or rolled back together.
      conn.setAutoCommit(false);
      try
      {
        if (!dialect.tableExists(db, conn, table))
        {
          createTable(conn, db, dialect, table, template, extra);
          // The index name is cut to the dialect's index-name limit. It is only made together with
          // a new table.
          if (byType) execute(conn, "CREATE INDEX " + truncate("IDX_" + table, dialect.getMaxIndexName()) + " ON " + table + "(" + HISTORY_ID + ")");
        }
        if (byType) writeTypeMapRow(conn, db, dialect, table, config, dbZone);
        else writeConfigRow(conn, db, dialect, table, config, dbZone);

        BAbsTime start = getLastTimestamp();
        // With useLastTimestamp off, the start is recomputed from the table itself; it is NULL
        // when the table holds no rows for this history.
        if (!ext.getUseLastTimestamp()) start = readNewest(conn, db, table, byType, dbZone);

        List<BHistoryRecord> records = new ArrayList<>();
        // The query runs open-ended from start, and the filter keeps only records strictly after
        // start. The newest record already exported is therefore not sent twice, and a NULL start
        // keeps every record.
        try (HistorySpaceConnection hc = history.getSpace().getConnection(cx);
             Cursor<BHistoryRecord> c = hc.timeQuery(history, start, BAbsTime.NULL).cursor())
        {
          while (c.next()) if (start.isNull() || c.get().getTimestamp().isAfter(start)) records.add(c.get());
        }
        BObject[] extraValues = byType ? new BObject[] { BString.make(getHistoryId().toString()) } : new BObject[0];
        BFacets[] extraFacets = byType ? new BFacets[] { BFacets.NULL } : new BFacets[0];
        try (PreparedStatement ps = conn.prepareStatement(dialect.makeInsertSql(table, template, extra)))
        {
          for (BHistoryRecord r : records) dialect.insertRecord(ps, r, template, extraValues, extraFacets);
          if (!records.isEmpty()) ps.executeBatch();
        }
        conn.commit();
        // The last record in cursor order becomes lastTimestamp. If nothing is new and nothing is
        // stored yet, the table's newest timestamp is kept so that later runs start after it.
        if (!records.isEmpty()) setLastTimestamp(records.get(records.size() - 1).getTimestamp());
        else if (getLastTimestamp().isNull() && !start.isNull()) setLastTimestamp(start);
      }
      catch (Exception e)
      {
        // Rolling back before rethrowing discards any rows written in part, and lastTimestamp is
        // not touched on this path.
        conn.rollback();
        throw e;
      }
    }
  }

  /** The history id mangled to a table name that fits the dialect (with room for a "_Q" sequence). */
  public static String makeTableName(BRdbmsDeprecatedDialect dialect, String name)
  {
    // Two characters are held back when the dialect has sequences, so createTable can append _Q.
    // For example, a limit of 30 leaves 28 for the mangled name.
    return truncate(dialect.mangleIdentifier(name), dialect.getMaxTableName() - (dialect.hasSequences() ? 2 : 0));
  }

  /** The zone the exported timestamps are written in. */
  static BTimeZone getStoredTimeZone(BRdbms db, BRdbmsDeprecatedDialect dialect, BRdbmsHistoryDeviceExt ext, BHistoryConfig config)
  {
    // UTC is used when the dialect has no timestamp type or the database dialect stores UTC.
    // Otherwise it is the history config's zone when the extension enables it and the zone is set,
    // or else the local zone. The cast requires the context to be an RdbmsDialect.
    if (!dialect.supportsTimestamp() || ((RdbmsDialect)db.getRdbmsContext()).useUtcTimestamps()) return BTimeZone.UTC;
    return ext.getUseHistoryConfigTimeZone() && !config.getTimeZone().isNull() ? config.getTimeZone() : BTimeZone.getLocal();
  }

  /** Reads a timestamp column, stored as a timestamp (in the zone) or as UTC millis; NULL when empty. */
  public static BAbsTime readTimestamp(ResultSet rs, String column, BTimeZone zone)
    throws SQLException
  {
    Object o = rs.getObject(column);
    if (o == null) return BAbsTime.NULL;
    // A numeric column is passed straight to BAbsTime.make as milliseconds, with no zone. A
    // timestamp column is read through a Calendar in the given zone, which must be the zone it was
    // written in.
    if (o instanceof Number) return BAbsTime.make(((Number)o).longValue());
    return BAbsTime.make(rs.getTimestamp(column, Calendar.getInstance(zone.getJavaTimeZone())).getTime());
  }

  /** Reads a timestamp column in the zone the database stores them in. */
  public static BAbsTime readTimestamp(ResultSet rs, String column, BRdbms db)
    throws SQLException
  {
    boolean utc = ((RdbmsDialect)db.getRdbmsContext()).useUtcTimestamps();
    return readTimestamp(rs, column, utc ? BTimeZone.UTC : BTimeZone.getLocal());
  }

  private BAbsTime readNewest(Connection conn, BRdbms db, String table, boolean byType, BTimeZone zone)
    throws SQLException
  {
    // In by-type mode the maximum covers only this history's rows, through the id string bound to
    // the placeholder.
    String sql = "SELECT MAX(TIMESTAMP) AS MAX_TIMESTAMP FROM " + table + (byType ? " WHERE " + HISTORY_ID + " = ?" : "");
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      if (byType) ps.setString(1, getHistoryId().toString());
      ResultSet rs = ps.executeQuery();
      // MAX over no rows still returns one row holding null, which readTimestamp turns into
      // BAbsTime.NULL.
      return rs.next() ? readTimestamp(rs, "MAX_TIMESTAMP", zone) : BAbsTime.NULL;
    }
  }

  private static void createTable(Connection conn, BRdbms db, BRdbmsDeprecatedDialect dialect, String table, Property[] template, String[] extra)
    throws SQLException
  {
    Type[] types = new Type[extra.length];
    BFacets[] facets = new BFacets[extra.length];
    for (int i = 0; i < extra.length; i++) { types[i] = BString.TYPE; facets[i] = BFacets.NULL; }
    execute(conn, dialect.makeCreateTableSql(table, template, extra, types, facets));
    // The sequence is named table plus _Q, which is why makeTableName reserves two characters.
    if (dialect.hasSequences()) execute(conn, new CreateSequence(table + "_Q").getDdl(db.getRdbmsContext()));
  }

  /** HISTORY_CONFIG: one row per exported history (its config and TABLE_NAME, DB_TIMEZONE once the table has it). */
  private static void writeConfigRow(Connection conn, BRdbms db, BRdbmsDeprecatedDialect dialect, String table, BHistoryConfig config, BTimeZone dbZone)
    throws SQLException
  {
    Property[] template = config.getPropertiesArray();
    // A new HISTORY_CONFIG gets a DB_TIMEZONE column only under the UTC storage layout.
    if (!dialect.tableExists(db, conn, HISTORY_CONFIG))
      createTable(conn, db, dialect, HISTORY_CONFIG, template, utcLayout(db) ? new String[] { TABLE_NAME, DB_TIMEZONE } : new String[] { TABLE_NAME });
    // A table that is already listed keeps its first row, so later changes to the history config
    // are not written.
    if (count(conn, "SELECT COUNT(*) FROM " + HISTORY_CONFIG + " WHERE " + TABLE_NAME + " = ?", table) > 0) return;
    // The column is checked on the live table rather than through utcLayout, because the table may
    // have been created under another storage setting.
    boolean zoned = hasColumn(conn, HISTORY_CONFIG, DB_TIMEZONE);
    String[] extra = zoned ? new String[] { TABLE_NAME, DB_TIMEZONE } : new String[] { TABLE_NAME };
    BObject[] values = zoned ? new BObject[] { BString.make(table), BString.make(dbZone.toString()) } : new BObject[] { BString.make(table) };
    insert(conn, dialect, HISTORY_CONFIG, config, template, extra, values);
  }

  /** HISTORY_TYPE_MAP: TABLE_NAME and RECORDTYPE per table; per history id with its time zones in the UTC layout. */
  private void writeTypeMapRow(Connection conn, BRdbms db, BRdbmsDeprecatedDialect dialect, String table, BHistoryConfig config, BTimeZone dbZone)
    throws SQLException
  {
    String recordType = config.getRecordType().toString();
    if (!dialect.tableExists(db, conn, HISTORY_TYPE_MAP))
      createTable(conn, db, dialect, HISTORY_TYPE_MAP, new Property[0], utcLayout(db)
        ? new String[] { TABLE_NAME, RECORDTYPE, ID_, TIMEZONE, DB_TIMEZONE } : new String[] { TABLE_NAME, RECORDTYPE });
    String[] extra;
    BObject[] values;
    // A map with an ID_ column holds one row per history id, so each history that shares a by-type
    // table gets its own row. Without that column, rows are keyed by table name alone.
    if (hasColumn(conn, HISTORY_TYPE_MAP, ID_))
    {
      if (count(conn, "SELECT COUNT(*) FROM " + HISTORY_TYPE_MAP + " WHERE " + ID_ + " = ?", getHistoryId().toString()) > 0) return;
      extra = new String[] { TABLE_NAME, RECORDTYPE, ID_, TIMEZONE, DB_TIMEZONE };
      values = new BObject[] { BString.make(table), BString.make(recordType), BString.make(getHistoryId().toString()),
                               BString.make(config.getTimeZone().toString()), BString.make(dbZone.toString()) };
    }
    else
    {
      if (count(conn, "SELECT COUNT(*) FROM " + HISTORY_TYPE_MAP + " WHERE " + TABLE_NAME + " = ?", table) > 0) return;
      extra = new String[] { TABLE_NAME, RECORDTYPE };
      values = new BObject[] { BString.make(table), BString.make(recordType) };
    }
    // No record object or template is passed, so only the extra column values are inserted.
    insert(conn, dialect, HISTORY_TYPE_MAP, null, new Property[0], extra, values);
  }

  /** Tables are made with their time-zone columns once timestamps are stored as UTC. */
  private static boolean utcLayout(BRdbms db)
  {
    // Only the two UTC storage modes count; dialectDefault and the other modes get the smaller
    // layouts.
    int storage = db.getTimestampStorage().getOrdinal();
    return storage == BRdbmsTimestampStorage.UTC_TIMESTAMP || storage == BRdbmsTimestampStorage.UTC_MILLIS;
  }

  private static void insert(Connection conn, BRdbmsDeprecatedDialect dialect, String table, BComplex obj, Property[] template, String[] extra, BObject[] values)
    throws SQLException
  {
    BFacets[] facets = new BFacets[values.length];
    for (int i = 0; i < facets.length; i++) facets[i] = BFacets.NULL;
    try (PreparedStatement ps = conn.prepareStatement(dialect.makeInsertSql(table, template, extra)))
    {
      dialect.insertRecord(ps, obj, template, values, facets);
      ps.executeBatch();
    }
  }

  private static int count(Connection conn, String sql, String arg)
    throws SQLException
  {
    try (PreparedStatement ps = conn.prepareStatement(sql))
    {
      ps.setString(1, arg);
      ResultSet rs = ps.executeQuery();
      return rs.next() ? rs.getInt(1) : 0;
    }
  }

  static boolean hasColumn(Connection conn, String table, String column)
    throws SQLException
  {
    // The table and column names go to getColumns as name patterns in the connection's catalog,
    // across any schema, and any matching row counts as present.
    try (ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(), null, table, column)) { return rs.next(); }
  }

  private static void execute(Connection conn, String sql)
    throws SQLException
  {
    try (Statement st = conn.createStatement()) { st.execute(sql); }
  }

  private static String truncate(String s, int max) { return s.length() > max ? s.substring(0, max) : s; }

  static final String HISTORY_CONFIG = "HISTORY_CONFIG";
  static final String HISTORY_TYPE_MAP = "HISTORY_TYPE_MAP";
  static final String TABLE_NAME = "TABLE_NAME";
  static final String RECORDTYPE = "RECORDTYPE";
  static final String ID_ = "ID_";
  static final String TIMEZONE = "TIMEZONE";
  static final String DB_TIMEZONE = "DB_TIMEZONE";
  static final String HISTORY_ID = "HISTORY_ID";
}
