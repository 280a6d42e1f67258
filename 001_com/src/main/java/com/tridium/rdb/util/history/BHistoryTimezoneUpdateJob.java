package com.tridium.rdb.util.history;

import com.tridium.rdb.jdbc.trans.BSqlType;
import com.tridium.rdb.util.BRdbmsUpdater;
import com.tridium.rdb.util.BStoredTimeZone;
import com.tridium.rdb.util.BTimezoneUpdateJob;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.nre.util.Array;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.sys.BFacets;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * Converts history storage to UTC. It adds DB_TIMEZONE (and ID_ and TIMEZONE in the type map)
 * where missing, rewrites each history table's TIMESTAMP from its recorded zone to UTC, then sets
 * DB_TIMEZONE to UTC.
 */
public class BHistoryTimezoneUpdateJob
  extends BTimezoneUpdateJob
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
public static final Type TYPE = Sys.loadType(BHistoryTimezoneUpdateJob.class);

  public Type getType() { return TYPE; }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BHistoryTimezoneUpdateJob() {}
  public BHistoryTimezoneUpdateJob(BRdbmsUpdater updater)
  {
    super(updater);
    // The constructor casts the updater, so building this job with any updater other than
    // BHistoryTimezoneUpdater throws ClassCastException.
    this.historyUpdater = (BHistoryTimezoneUpdater)updater;
  }

////////////////////////////////////////////////////////////////
// Attributes
////////////////////////////////////////////////////////////////

  private BHistoryTimezoneUpdater historyUpdater;

////////////////////////////////////////////////////////////////
// Updating
////////////////////////////////////////////////////////////////

  protected void updateEnding()
  {
    super.updateEnding();

    // Storage settings switch to UTC only after a commit; otherwise the old settings stay,
    // matching the unconverted timestamps.
    if (transactionCommitted)
    {
      // All tables should now conform to UTC time, so store timestamps as UTC
      // and turn off the last timestamp and history config timezone modes.
      database.setTimestampStorage(BRdbmsTimestampStorage.utcTimestamp);
      // This assumes the database has a "histories" child of type BRdbmsHistoryDeviceExt.
      BRdbmsHistoryDeviceExt historyDeviceExt = (BRdbmsHistoryDeviceExt)database.get("histories");
      historyDeviceExt.setUseLastTimestamp(false);
      historyDeviceExt.setUseHistoryConfigTimeZone(false);
    }
  }

////////////////////////////////////////////////////////////////
// Conversion
////////////////////////////////////////////////////////////////

  protected String[] getTableNamesToUpdate()
    throws Exception
  {
    Array tableNames = new Array(String.class);
    if(dialect.tableExists(database, conn, HISTORY_CONFIG_TABLE))
    {
      tableNames.add(HISTORY_CONFIG_TABLE);
    }
    if(dialect.tableExists(database, conn, HISTORY_TYPE_MAP_TABLE))
    {
      tableNames.add(HISTORY_TYPE_MAP_TABLE);
    }
    // Either meta table may be absent, so the result can be empty.
    return (String[])tableNames.trim();
  }

  // Reads the history table names listed in the given meta table
  private String[] getHistoryTableNames(String metaTableName)
    throws Exception
  {
    Array historyTableNames = new Array(String.class);
    String sql = "SELECT * FROM " + metaTableName;
    ResultSet rs = statement.executeQuery(sql);
    while (rs.next())
    {
      historyTableNames.add(rs.getString(TABLE_NAME_COLUMN));
    }
    rs.close();
    return (String[]) historyTableNames.trim();
  }


  protected void updateTable(String tableName)
    throws Exception
  {
    // Any other table name is ignored.
    if (tableName.equals(HISTORY_CONFIG_TABLE))
    {
      upgradeHistoryConfigTable();
    }
    else if(tableName.equals(HISTORY_TYPE_MAP_TABLE))
    {
      upgradeHistoryTypeMapTable();
    }
  }

  private void upgradeHistoryConfigTable() throws SQLException
  {
    // DB_TIMEZONE being present marks the schema as upgraded; only the column fill is skipped
    // then, and the UTC conversion below still runs.
    if(schemaUpgradeRequired(HISTORY_CONFIG_TABLE))
    {
      // Add DB_TIMEZONE column
      String addDbTimeZomeColumnSql = getAddDbTimezoneColumnSql(HISTORY_CONFIG_TABLE);
      statement.execute(addDbTimeZomeColumnSql);

      // Update the contents of the new column
      BTimeZone timezone = historyUpdater.getCurrentTimestampStoragePolicy().equals(BStoredTimeZone.stationTimeZone)
                         ? BTimeZone.getLocal()   //station's default timezone
                         : null;                  //timezone of history config record
      // Under stationTimeZone, every row gets the station zone as a quoted literal. Otherwise
      // DB_TIMEZONE copies each row's own TIMEZONE value, as in "SET DB_TIMEZONE = TIMEZONE".
      String newTimezoneValue = (timezone==null)
                              ? HISTORY_CONFIG_TIMEZONE_COLUMN   //replace the column with values already in the table
                              : "'"+timezone+"'"; //replace column with a constant

      String updateTimezoneSql = "UPDATE " + HISTORY_CONFIG_TABLE +
                                 " SET " + DB_TIMEZONE_COLUMN + " = " + newTimezoneValue;
      statement.execute(updateTimezoneSql);
    }
    else
    {
      log().message("No schema upgrades required for table " + HISTORY_CONFIG_TABLE);
    }

    // History data is stored in UTC now regardless of the original settings.
    addUtcOffsetsForMetaTable(HISTORY_CONFIG_TABLE);

    // set DB_TIMEZONE to UTC to reflect the new storage of history data.
    String updateTimezoneSql = "UPDATE " + HISTORY_CONFIG_TABLE +
                               " SET " + DB_TIMEZONE_COLUMN + " = " + "'"+BTimeZone.UTC+"'";
    // This must come after addUtcOffsetsForMetaTable, which reads DB_TIMEZONE as each table's
    // source zone. Setting UTC earlier would convert from UTC to UTC.
    statement.execute(updateTimezoneSql);
  }

  private void upgradeHistoryTypeMapTable() throws SQLException
  {
    if(schemaUpgradeRequired(HISTORY_TYPE_MAP_TABLE))
    {
      ResultSet rs = null;

      // remember each "TABLE_NAME&RECORDTYPE" pair of the existing records
      Array tableEntries = new Array(String.class);
      String queryTableSql = "SELECT * FROM " + HISTORY_TYPE_MAP_TABLE;
      // Existing rows are captured before the delete below, because each one is rebuilt as one row
      // per history id.
      rs = statement.executeQuery(queryTableSql);
      while(rs.next())
      {
        // Keys are "TABLE_NAME&RECORDTYPE". The split below uses the last "&", so everything
        // before it is taken as the table name.
        tableEntries.add(rs.getString(TABLE_NAME_COLUMN) + "&" +
                rs.getString(RECORD_TYPE_COLUMN));
      }
      rs.close();

      // delete old records
      statement.execute("DELETE FROM " + HISTORY_TYPE_MAP_TABLE);

      // add id column, config timezone column and db timezone column to history type map table
      String addHistoryIdColumnSql = dialect.makeAddColumnSql(HISTORY_TYPE_MAP_TABLE,
              HISTORY_ID_COLUMN, BSqlType.sqlNVarchar, 100, "<id>");
      String addHistoryConfigTimezoneColumnSql = dialect.makeAddColumnSql(HISTORY_TYPE_MAP_TABLE,
              HISTORY_CONFIG_TIMEZONE_COLUMN, BSqlType.sqlNVarchar, 100, BTimeZone.NULL.toString());
      // Columns are added after the delete, and rows are reinserted later with all five values.
      // The defaults ("<id>" and the NULL zone) cover only the gap between the two steps.
      statement.addBatch(addHistoryIdColumnSql);
      statement.addBatch(addHistoryConfigTimezoneColumnSql);
      statement.addBatch(getAddDbTimezoneColumnSql(HISTORY_TYPE_MAP_TABLE));
      statement.executeBatch();
      String[] metaTableEntries = (String[]) tableEntries.trim();

      //map each metaTableEntry to the array of historyIds in the history table
      Map tableEntryToHistoryIds = new HashMap();
      for(int i=0; i<metaTableEntries.length; i++)
      {
        String metaTableEntry = metaTableEntries[i];
        int seperatorIndex = metaTableEntries[i].lastIndexOf("&");
        String historyTableName = metaTableEntries[i].substring(0, seperatorIndex);

        Array historyIds = new Array(String.class);
        // Every listed history table must have a HISTORY_ID column. A table listed under two
        // record types is queried once per entry.
        String distinctIdsSql = "SELECT DISTINCT HISTORY_ID FROM " + historyTableName;
        rs = statement.executeQuery(distinctIdsSql);
        while(rs.next())
        {
          historyIds.add(rs.getString("HISTORY_ID"));
        }
        rs.close();
        String[] distinctHistoryIds = (String[]) historyIds.trim();
        tableEntryToHistoryIds.put(metaTableEntry, distinctHistoryIds);
      }
      // HashMap order, so the order in which the rebuilt rows are inserted is not fixed.
      Iterator it = tableEntryToHistoryIds.entrySet().iterator();

      //construct the rows for insertion in the history_type_map for every id in every table_name
      while(it.hasNext()) {
        Map.Entry entry = (Map.Entry)it.next();
        //reconstruct table name and record type from key
        String tableEntry = entry.getKey().toString();
        int seperatorIndex = tableEntry.lastIndexOf("&");
        String table = tableEntry.substring(0, seperatorIndex);
        String recordType = tableEntry.substring(seperatorIndex+1);

        BStoredTimeZone timeZoneBase = historyUpdater.getCurrentTimestampStoragePolicy();

        // iterate through array of ids in the table
        String[] distinctHistoryIds = (String[])entry.getValue();
        for(int i=0; i<distinctHistoryIds.length; i++) {
          String historyId = distinctHistoryIds[i];

          BTimeZone historyConfigTimezone = BTimeZone.NULL;

          // get the local history config record for the specific history, to get the timezone
          BIHistory history = getHistorySpace().getHistory(BHistoryId.make(historyId));
          // A history missing from the local space keeps TIMEZONE as BTimeZone.NULL, and under
          // historyConfigTimeZone its DB_TIMEZONE does too.
          if (history != null)
          {
            historyConfigTimezone = history.getConfig().getTimeZone();
          }
          // stationTimeZone maps to the local zone, historyConfigTimeZone to the history's config
          // zone, and any other policy to BTimeZone.NULL.
          BTimeZone dbTimeZone = timeZoneBase.equals(BStoredTimeZone.stationTimeZone) ? BTimeZone.getLocal() :
                  timeZoneBase.equals(BStoredTimeZone.historyConfigTimeZone) ? historyConfigTimezone :
                          BTimeZone.NULL;
          String[] columns = new String[]{RECORD_TYPE_COLUMN, TABLE_NAME_COLUMN, HISTORY_ID_COLUMN,
                                  HISTORY_CONFIG_TIMEZONE_COLUMN, DB_TIMEZONE_COLUMN};
          BString[] columnValues = new BString[]{BString.make(recordType), BString.make(table),
                                  BString.make(historyId), BString.make(historyConfigTimezone.toString()),
                                  BString.make(dbTimeZone.toString())};
          // One null-filled facets slot per value, as insertRecord expects matching lengths.
          BFacets[] columnFacets = new BFacets[columnValues.length];
          // No property columns are used, only the five named ones, and one statement is prepared
          // and closed per row.
          PreparedStatement ps = conn.prepareStatement(dialect.makeInsertSql(HISTORY_TYPE_MAP_TABLE, new Property[0], columns));

          dialect.insertRecord(ps, null, new Property[0], columnValues, columnFacets);

          ps.executeBatch();
          ps.close();
        }
      }
    }
    else
    {
      log().message("No schema upgrades required for table " + HISTORY_TYPE_MAP_TABLE);
    }

    // convert the timestamps of each history table listed in the meta table to UTC
    addUtcOffsetsForMetaTable(HISTORY_TYPE_MAP_TABLE);

    // set DB_TIMEZONE to UTC to reflect the new storage of history data.
    String updateTimezoneSql = "UPDATE " + HISTORY_TYPE_MAP_TABLE +
                               " SET " + DB_TIMEZONE_COLUMN + " = " + "'"+BTimeZone.UTC+"'";
    // This is the same ordering rule as for the config table: the conversion above must read the
    // old DB_TIMEZONE first.
    statement.execute(updateTimezoneSql);
  }

  private void addUtcOffsetsForMetaTable(String metaTableName) throws SQLException
  {
    ResultSet rs;
    // a history type table holds several histories, each with its own timezone
    boolean perHistory = metaTableName.equals(HISTORY_TYPE_MAP_TABLE);

    // get distinct table names (with their history ids) and their timezones
    rs = statement.executeQuery("SELECT DISTINCT " + TABLE_NAME_COLUMN + ", " + (perHistory ? HISTORY_ID_COLUMN + ", " : "") +
                                DB_TIMEZONE_COLUMN + " FROM " + metaTableName);
    // The key is the table name, or "table&historyId" for the type map; the value is DB_TIMEZONE.
    // If one key has several zones, the last row read wins.
    Map tableNameToTimezoneMap = new HashMap();
    while (rs.next())
    {
      tableNameToTimezoneMap.put(rs.getString(TABLE_NAME_COLUMN) + (perHistory ? "&" + rs.getString(HISTORY_ID_COLUMN) : ""),
                                 rs.getString(DB_TIMEZONE_COLUMN));
    }
    rs.close();

    // for each table (or history in it), rewrite its timestamps from its timezone to UTC
    Iterator it = tableNameToTimezoneMap.entrySet().iterator();
    while(it.hasNext()) {
      Map.Entry entry = (Map.Entry)it.next();
      String tableName = entry.getKey().toString();
      String timezone = entry.getValue().toString();
      // For per-history keys, the history id is the text after the first "&".
      int seperatorIndex = tableName.indexOf("&");

      addUtcOffsetsToTable(perHistory ? tableName.substring(0, seperatorIndex) : tableName,
                           perHistory ? tableName.substring(seperatorIndex+1) : null, timezone);

    }
  }

  // Rewrites the TIMESTAMP of each record (of the given history, when not null) from the given timezone to UTC
  private void addUtcOffsetsToTable(String tableName, String historyId, String timezone) throws SQLException
  {
    ResultSet rs;

    // Without timestamp support, no row is rewritten, yet the caller still sets DB_TIMEZONE to UTC
    // afterwards.
    if (!dialect.supportsTimestamp())
    {
      log().message("UTC offset column update not required for table " + tableName);
      return;
    }

    // the java timezone id is the text before the "("
    String timezoneId = timezone.substring(0, timezone.indexOf("(")).trim();
    // The Java id is the trimmed text before "(" above, and a value without "(" throws
    // StringIndexOutOfBoundsException. An unknown id gives GMT, so those timestamps are treated as
    // already UTC.
    TimeZone tz = TimeZone.getTimeZone(timezoneId);

    // Stored values are wall-clock times in the source zone, so they must be read with this
    // calendar.
    Calendar calender = Calendar.getInstance(tz);
    PreparedStatement ps = conn.prepareStatement("UPDATE " + tableName + " SET " + TIMESTAMP_COLUMN + " = ? WHERE " + ID_COLUMN + " = ?");
    // Every row's update is queued in one batch in memory and sent only after the query closes.
    PreparedStatement query = conn.prepareStatement("SELECT " + ID_COLUMN + ", " + TIMESTAMP_COLUMN + " FROM " + tableName +
                                                    (historyId == null ? "" : " WHERE HISTORY_ID = ?"));
    // Parameter 1 exists only when the WHERE clause was appended.
    if (historyId != null) query.setString(1, historyId);
    rs = query.executeQuery();
    while(rs.next())
    {
      int id = rs.getInt(ID_COLUMN);
      Timestamp ts = rs.getTimestamp(TIMESTAMP_COLUMN, calender);
      // Reading 10:00 with a UTC+2 calendar gives the instant 08:00Z. Writing it with the UTC
      // calendar stores 08:00.
      ps.setTimestamp(1, ts, UTC_CALENDER);
      ps.setInt(2, id);
      ps.addBatch();
    }

    rs.close();
    query.close();
    ps.executeBatch();
    ps.close();
  }

  private boolean schemaUpgradeRequired(String tableName) throws SQLException
  {
    // True when the DB_TIMEZONE column is absent, meaning the table has not yet been upgraded.
    boolean schemaUpgradeRequired = true;
    ResultSet rs = metadata.getColumns(null, null, tableName, DB_TIMEZONE_COLUMN);
    if(rs.next())
    {
      schemaUpgradeRequired = false;
    }
    rs.close();
    return schemaUpgradeRequired;
  }

  private String getAddDbTimezoneColumnSql(String tableName)
  {
    // Adds an NVARCHAR(100) column defaulting to the NULL timezone's text.
    return dialect.makeAddColumnSql(tableName, DB_TIMEZONE_COLUMN, BSqlType.sqlNVarchar, 100, BTimeZone.NULL.toString());
  }

  private String getAddUtcOffsetColumnSql(String tableName)
  {
    return dialect.makeAddColumnSql(tableName, UTC_OFFSET_COLUMN, BSqlType.sqlLong, -1, "0");
  }

  private BHistorySpace getHistorySpace()
  {
    // The local history space is used to look up each history's configured timezone.
    BHistoryService hs = (BHistoryService)Sys.getService(BHistoryService.TYPE);
    return hs.getDatabase();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////


  private static final String HISTORY_CONFIG_TABLE = "HISTORY_CONFIG";
  private static final String HISTORY_TYPE_MAP_TABLE = "HISTORY_TYPE_MAP";
  private static final String RECORD_TYPE_COLUMN = "RECORDTYPE";
  private static final String TABLE_NAME_COLUMN = "TABLE_NAME";
  /**
   * "ID_" in the type map holds the history id, unlike "ID", the row key in history tables.
   */
  private static final String HISTORY_ID_COLUMN = "ID_";
  private static final String HISTORY_CONFIG_TIMEZONE_COLUMN = "TIMEZONE";
  private static final String DB_TIMEZONE_COLUMN = "DB_TIMEZONE";
  private static final String UTC_OFFSET_COLUMN = "UTC_OFFSET";
  private static final String TIMESTAMP_COLUMN = "TIMESTAMP";
  private static final String ID_COLUMN = "ID";
  /**
   * Used only to write converted timestamps as UTC wall-clock values.
   */
  private static final Calendar UTC_CALENDER = Calendar.getInstance(BTimeZone.UTC.getJavaTimeZone());

// new child's private static initializer must be added here

/*-class BHistoryTimezoneUpdateJob-*/


}
