/*
 * Builds a station holding a relational database, a history service with four filled demo
 * histories and a job service, then runs one job chosen by the first argument. The jobs export
 * histories into tables, add exports through the export manager's model, clear and restore last
 * timestamps, discover tables, or import an outside table as a history. station must run first: it
 * creates the histories, appends records 0..3 and drops tables left from earlier runs. Later fill
 * and insertLegacy calls add rows so that a second run shows only new data being picked up.
 * Results go to standard output before the JVM exits.
 */
package examples;

import com.tridium.rdb.BRdbmsDiscoverTablesJob;
import com.tridium.rdb.BRdbmsDiscoveredTable;
import com.tridium.rdb.mysql.history.BMySQLHistoryExportManager;
import com.tridium.rdb.oracle.history.BOracleHistoryExportManager;
import com.tridium.rdb.sqlserver.history.BSqlServerHistoryExportManager;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Map;

import javax.baja.driver.history.BHistoryExport;
import javax.baja.driver.ui.history.BHistoryExportManager;
import javax.baja.driver.ui.history.ExportModel;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.history.BRdbmsHistoryDeviceExt;
import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.rdb.history.BRdbmsHistoryExportMode;
import javax.baja.rdb.history.BRdbmsHistoryImport;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Cursor;

/**
 * Does the station's part for a database's histories (issue 5):
 *   RdbHistories export|manager|lasttimestamp|discover|import mysql|oracle|sqlserver [mode=byHistoryId|byHistoryType] [storage=dialectDefault|utcTimestamp|...] [key=value...]
 * Settings as in examples.Databases (host, port, database, user, password).
 */
public class RdbHistories
{
  /**
   * Both the job and the database kind are required; any further arguments are key=value settings
   * handed to Databases.settings.
   */
  public static void main(String[] args) throws Exception
  {
    if (args.length < 2)
    {
      System.out.println("usage: RdbHistories export|manager|lasttimestamp|discover|import mysql|oracle|sqlserver [mode=byHistoryId|byHistoryType] [key=value...]");
      return;
    }
    Map<String, String> s = Databases.settings(args[1], args);
    BRdbms db = station(args[1], s);
    // Mode and timestamp storage are set before the job runs, so they apply to every job;
    // lastTimestamp later overrides the mode itself. The defaults are byHistoryType and
    // dialectDefault.
    db.setExportMode(BRdbmsHistoryExportMode.make(s.getOrDefault("mode", "byHistoryType")));
    db.setTimestampStorage(BRdbmsTimestampStorage.make(s.getOrDefault("storage", "dialectDefault")));
    switch (args[0])
    {
      case "export": export(db); break;
      case "manager": manager(db); break;
      case "lasttimestamp": lastTimestamp(db); break;
      case "discover": discover(db); break;
      case "import": importTable(db); break;
      default: System.out.println("unknown job " + args[0]);
    }
    // exit stops the JVM even while station threads are still running.
    System.exit(0);
  }

  /**
   * Each name serves both as a history id under "demo" and as the slot name addExports uses.
   */
  static final String[] HISTORIES = { "OutsideTemp", "FanOn", "Mode", "Note" };
  static final long T0 = 1700000000000L;   // 2023-11-14 22:13:20 UTC
  /**
   * 15 × 60000 ms = 900000 ms, a 15-minute gap between records.
   */
  static final long STEP = 15 * 60000L;

  /** The database in a station with a history service holding four filled histories (4 records each), and a job service; old tables dropped. */
  public static BRdbms station(String kind, Map<String, String> s) throws Exception
  {
    BRdbms db = Databases.make(kind, s);
    // The database is expected two levels below the station component, where the services are
    // added.
    BComponent station = (BComponent)db.getParent().getParent();
    station.add("HistoryService", new BHistoryService());
    station.add("JobService", new BJobService());
    // Creates the four histories with numeric, boolean, enum and string records. The connection is
    // closed before fill opens its own.
    try (HistorySpaceConnection hc = service().getDatabase().getConnection(null))
    {
      hc.createHistory(new BHistoryConfig(BHistoryId.make("demo", "OutsideTemp"), BNumericTrendRecord.TYPE.getTypeSpec()));
      hc.createHistory(new BHistoryConfig(BHistoryId.make("demo", "FanOn"), BBooleanTrendRecord.TYPE.getTypeSpec()));
      hc.createHistory(new BHistoryConfig(BHistoryId.make("demo", "Mode"), BEnumTrendRecord.TYPE.getTypeSpec()));
      hc.createHistory(new BHistoryConfig(BHistoryId.make("demo", "Note"), BStringTrendRecord.TYPE.getTypeSpec()));
    }
    // Records 0..3 here; export later appends 4..5 with fill(4, 6), so the indexes keep running on
    // from where this stops.
    fill(0, 4);
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // Covers the meta tables of both export modes, the type tables, the per-history tables and
      // the legacy table. Each DROP TABLE and DROP SEQUENCE is tried separately, and its failure
      // ignored, because a table may not exist or a dialect may have no sequences.
      for (String t : new String[] { "HISTORY_CONFIG", "HISTORY_TYPE_MAP", "NUMERICTRENDRECORD", "BOOLEANTRENDRECORD", "ENUMTRENDRECORD",
                                     "STRINGTRENDRECORD", "DEMO_OUTSIDETEMP", "DEMO_FANON", "DEMO_MODE", "DEMO_NOTE", "LEGACY_TREND" })
      {
        try { st.execute("DROP TABLE " + t); } catch (Exception e) { }
        try { st.execute("DROP SEQUENCE " + t + "_Q"); } catch (Exception e) { }
      }
    }
    return db;
  }

  static BHistoryService service() { return (BHistoryService)Sys.getService(BHistoryService.TYPE); }

  /** Appends records from..to-1 (every 15 minutes from T0) to the four histories. */
  public static void fill(int from, int to) throws Exception
  {
    // The enum range gives ordinals 0, 1 and 2 to off, heat and cool.
    BEnumRange modes = BEnumRange.make(new String[] { "off", "heat", "cool" });
    try (HistorySpaceConnection hc = service().getDatabase().getConnection(null))
    {
      for (int i = from; i < to; i++)
      {
        // Record i is stamped T0 + i × 900000 ms; i = 4 falls one hour after T0.
        BAbsTime t = BAbsTime.make(T0 + i * STEP);
        // Record 2 carries fault status in all four histories; every other record is ok.
        BStatus st = i == 2 ? BStatus.make(BStatus.FAULT) : BStatus.ok;
        // Record values are set per index. For i = 4, OutsideTemp is 24.5, FanOn is false (4 is
        // even), Mode is 4 % 3 = 1 (heat) and Note is "note 4".
        append(hc, "OutsideTemp", new BNumericTrendRecord().set(t, BDouble.make(20.5 + i), st));
        append(hc, "FanOn", new BBooleanTrendRecord().set(t, BBoolean.make(i % 2 == 1), st));
        append(hc, "Mode", new BEnumTrendRecord().set(t, BDynamicEnum.make(i % 3, modes), st));
        append(hc, "Note", new BStringTrendRecord().set(t, BString.make("note " + i), st));
      }
    }
  }

  private static void append(HistorySpaceConnection hc, String name, BTrendRecord r)
  {
    // The history is looked up by id "demo"/name, so it must have been created in station first.
    hc.append(hc.getHistory(BHistoryId.make("demo", name)), r);
  }

  public static BRdbmsHistoryDeviceExt histories(BRdbms db) { return (BRdbmsHistoryDeviceExt)db.get("histories"); }

  /** Adds an export of the database's export type for each demo history (as the export manager's New does). */
  public static BRdbmsHistoryExport[] addExports(BRdbms db)
  {
    BRdbmsHistoryDeviceExt ext = histories(db);
    BRdbmsHistoryExport[] a = new BRdbmsHistoryExport[HISTORIES.length];
    for (int i = 0; i < a.length; i++)
    {
      // The instance comes from the extension's export descriptor type, so it is the export class
      // matching this database.
      a[i] = (BRdbmsHistoryExport)ext.getExportDescriptorType().getInstance();
      a[i].setHistoryId(BHistoryId.make("demo", HISTORIES[i]));
      ext.add(HISTORIES[i], a[i]);
    }
    return a;
  }

////////////////////////////////////////////////////////////////
// 1. export
////////////////////////////////////////////////////////////////

  static void export(BRdbms db) throws Exception
  {
    System.out.println(db.getType() + " exportMode=" + db.getExportMode() + " timestampStorage=" + db.getTimestampStorage());
    BRdbmsHistoryExport[] exports = addExports(db);
    // lastTimestamp is printed after both runs, so the second run, after two more records per
    // history, can be compared with the first.
    run(exports, "first run");
    fill(4, 6);
    run(exports, "second run (2 new records each)");
    dumpTables(db);

    // An export pointing at a history that was never created shows the status and fault cause a
    // failed export reports.
    BRdbmsHistoryExport bad = (BRdbmsHistoryExport)histories(db).getExportDescriptorType().getInstance();
    bad.setHistoryId(BHistoryId.make("demo", "Missing"));
    histories(db).add("Missing", bad);
    bad.execute();
    System.out.println("export of a missing history: status=" + bad.getStatus() + " faultCause=" + bad.getFaultCause());
  }

  /**
   * Executes the exports in array order and reads each one's status, last timestamp and fault
   * cause straight after its execute call.
   */
  static void run(BRdbmsHistoryExport[] exports, String what)
  {
    System.out.println("-- " + what);
    for (BRdbmsHistoryExport e : exports)
    {
      e.execute();
      System.out.println("  " + e.getHistoryId() + ": status=" + e.getStatus() + " lastTimestamp=" + e.getLastTimestamp() +
                         (e.getFaultCause().isEmpty() ? "" : " fault=" + e.getFaultCause()));
    }
  }

  /** Prints the meta table and each history table it lists. */
  public static void dumpTables(BRdbms db) throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // The mode decides which meta table lists the data tables: HISTORY_TYPE_MAP for
      // byHistoryType, HISTORY_CONFIG otherwise. Its TABLE_NAME column names the tables to dump.
      boolean byType = db.getExportMode() == BRdbmsHistoryExportMode.byHistoryType;
      String meta = byType ? "HISTORY_TYPE_MAP" : "HISTORY_CONFIG";
      System.out.print(dump(c, "SELECT * FROM " + meta));
      // The linked set keeps the query's order and drops repeats, so a table named by several meta
      // rows is dumped only once.
      java.util.Set<String> tables = new java.util.LinkedHashSet<>();
      try (ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM " + meta)) { while (rs.next()) tables.add(rs.getString(1)); }
      // ORDER BY ID requires every listed table to have an ID column.
      for (String t : tables) System.out.print(dump(c, "SELECT * FROM " + t + " ORDER BY ID"));
    }
  }

  /** The query's column names and rows. */
  public static String dump(Connection c, String sql) throws Exception
  {
    // The output is the SQL, a header of name and type per column, then one line per row read with
    // getString. JDBC column indexes start at 1.
    StringBuilder b = new StringBuilder(sql).append('\n');
    try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql))
    {
      ResultSetMetaData md = rs.getMetaData();
      b.append("  ");
      for (int i = 1; i <= md.getColumnCount(); i++) b.append(i > 1 ? " | " : "").append(md.getColumnName(i)).append(' ').append(md.getColumnTypeName(i));
      b.append('\n');
      while (rs.next())
      {
        b.append("  ");
        for (int i = 1; i <= md.getColumnCount(); i++) b.append(i > 1 ? " | " : "").append(rs.getString(i));
        b.append('\n');
      }
    }
    return b.toString();
  }

////////////////////////////////////////////////////////////////
// 2. export manager
////////////////////////////////////////////////////////////////

  static void manager(BRdbms db) throws Exception
  {
    // The manager is picked by the database type name's prefix; any type that starts with neither
    // MySQL nor SqlServer gets the Oracle manager.
    BHistoryExportManager mgr = db.getType().getTypeName().startsWith("MySQL") ? new BMySQLHistoryExportManager()
      : db.getType().getTypeName().startsWith("SqlServer") ? new BSqlServerHistoryExportManager()
      : new BOracleHistoryExportManager();
    BRdbmsHistoryDeviceExt ext = histories(db);
    // One export exists before the manager loads, so "rows before" already lists OutsideTemp.
    BRdbmsHistoryExport first = (BRdbmsHistoryExport)ext.getExportDescriptorType().getInstance();
    first.setHistoryId(BHistoryId.make("demo", "OutsideTemp"));
    ext.add("OutsideTemp", first);
    // The model is read only after loadValue has bound the manager to the histories extension.
    mgr.loadValue(ext);
    ExportModel model = (ExportModel)mgr.getModel();
    System.out.println(mgr.getType() + " on " + ext.getType() + ": new types " + java.util.Arrays.toString(model.getNewTypes()));
    System.out.println("rows before: " + rows(model));
    // Makes exports for two ids in one call and prints how many components that produced.
    BComponent[] made = model.newExports(new BHistoryId[] { BHistoryId.make("demo", "FanOn"), BHistoryId.make("demo", "Note") });
    System.out.println("New for /demo/FanOn and /demo/Note made " + made.length + " exports");
    System.out.println("rows after: " + rows(model));
    // Every row is executed, the export made before loadValue included.
    for (BComponent c : model.getRows()) ((BHistoryExport)c).execute();
    System.out.println("executed: " + rows(model));
  }

  static String rows(ExportModel model)
  {
    StringBuilder b = new StringBuilder();
    for (BComponent c : model.getRows())
    {
      BRdbmsHistoryExport e = (BRdbmsHistoryExport)c;
      b.append("\n  ").append(c.getName()).append(" ").append(c.getType()).append(" ").append(e.getHistoryId())
       .append(" status=").append(e.getStatus()).append(" lastTimestamp=").append(e.getLastTimestamp());
    }
    return b.toString();
  }

////////////////////////////////////////////////////////////////
// 3. last timestamps
////////////////////////////////////////////////////////////////

  static void lastTimestamp(BRdbms db) throws Exception
  {
    // The mode argument is overridden: updateLastTimestamp is first tried under byHistoryType and
    // then, at 574, under byHistoryId.
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryType);
    BRdbmsHistoryExport[] exports = addExports(db);
    run(exports, "export byHistoryType");
    BRdbmsHistoryDeviceExt ext = histories(db);
    ext.clearLastTimestamp();
    // Printing only the first export is enough to show that clearLastTimestamp reset the value
    // before updateLastTimestamp restores it.
    System.out.println("after clearLastTimestamp: " + exports[0].getHistoryId() + " lastTimestamp=" + exports[0].getLastTimestamp());
    ext.updateLastTimestamp();
    for (BRdbmsHistoryExport e : exports)
      System.out.println("after updateLastTimestamp: " + e.getHistoryId() + " lastTimestamp=" + e.getLastTimestamp());
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryId);
    // Both outcomes are printed, whether updateLastTimestamp works or refuses under byHistoryId.
    try
    {
      ext.updateLastTimestamp();
      System.out.println("byHistoryId: updateLastTimestamp did not refuse");
    }
    catch (Exception e)
    {
      System.out.println("byHistoryId: updateLastTimestamp refused: " + e.getMessage());
    }
  }

////////////////////////////////////////////////////////////////
// 4. discover tables
////////////////////////////////////////////////////////////////

  /** Submits the discovery and returns the finished job. */
  public static BRdbmsDiscoverTablesJob discoverJob(BRdbms db) throws Exception
  {
    // The returned ord is matched against each job's slot path in the job service (the last match
    // wins), then join waits at most 60000 ms and its result is printed.
    BOrd ord = histories(db).submitRdbTableDiscoveryJob();
    BJob job = null;
    for (BJob j : ((BJobService)Sys.getService(BJobService.TYPE)).getJobs()) if (j.getSlotPathOrd().equals(ord)) job = j;
    System.out.println("submitRdbTableDiscoveryJob -> " + ord + ", job ended " + job.join(60000));
    return (BRdbmsDiscoverTablesJob)job;
  }

  public static BRdbmsDiscoveredTable find(BRdbmsDiscoverTablesJob job, String table)
  {
    // Names are compared ignoring case because the database may report the table name in a
    // different case than the one it was created with.
    for (BRdbmsDiscoveredTable t : job.getChildren(BRdbmsDiscoveredTable.class)) if (t.getTableName().equalsIgnoreCase(table)) return t;
    return null;
  }

  static void discover(BRdbms db) throws Exception
  {
    makeLegacyTable(db);
    BRdbmsDiscoverTablesJob job = discoverJob(db);
    // Log lines starting with four spaces and "Found catalog" are left out; all other log items
    // are printed.
    for (javax.baja.job.JobLog.Item i : job.log().getItems()) if (!i.getMessage().startsWith("    Found catalog")) System.out.println("  log " + i);
    BRdbmsDiscoveredTable t = find(job, "LEGACY_TREND");
    // The timestamp column's range is printed as the list of columns the table offers.
    System.out.println("discovered " + job.getChildren(BRdbmsDiscoveredTable.class).length + " tables; LEGACY_TREND: catalog=" + t.getCatalogName() +
                       " schema=" + t.getSchemaName() + " columns=" + t.getTimestampColumn().getRange());
    // The database is marked down, a discovery is tried, and then the database is marked up again
    // before the station starts.
    db.pingFail("connection refused");
    System.out.println("database " + db.getStatus() + ": submitRdbTableDiscoveryJob -> " + histories(db).submitRdbTableDiscoveryJob());
    db.pingOk();
    ((BComponent)db.getParent().getParent()).start();   // the station starts: the licence check faults the database
    System.out.println("database " + db.getStatus() + " " + db.getFaultCause() + ": submitRdbTableDiscoveryJob -> " + histories(db).submitRdbTableDiscoveryJob());
  }

  /** A table as another application writes it: TS, VAL, STAT, FLAGS. */
  static void makeLegacyTable(BRdbms db) throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // Three rows, i = 0..2, go in right after the table is created.
      st.execute("CREATE TABLE LEGACY_TREND (TS TIMESTAMP, VAL DOUBLE PRECISION, STAT INT, FLAGS INT)");
      for (int i = 0; i < 3; i++) insertLegacy(st, i);
    }
  }

  static void insertLegacy(Statement st, int i) throws Exception
  {
    // Row i gets minute i, value 10 + i × 0.5 (i = 1 gives 10.5), STAT 2 for i = 1 and 0
    // otherwise, and FLAGS 0. The single minute digit only works for i up to 9.
    st.execute("INSERT INTO LEGACY_TREND (TS, VAL, STAT, FLAGS) VALUES (TIMESTAMP '2024-05-01 10:0" + i + ":00', " + (10 + i * 0.5) + ", " + (i == 1 ? 2 : 0) + ", 0)");
  }

////////////////////////////////////////////////////////////////
// 5. import
////////////////////////////////////////////////////////////////

  static void importTable(BRdbms db) throws Exception
  {
    makeLegacyTable(db);
    // Discovery runs after makeLegacyTable, so LEGACY_TREND is among the discovered tables.
    BRdbmsDiscoveredTable t = find(discoverJob(db), "LEGACY_TREND");
    BRdbmsHistoryImport imp = BRdbmsHistoryImport.make(t, BHistoryId.make("imported", "LegacyTrend"));
    imp.getTimestampColumn().setColumn(pick(t, "TS"));
    imp.getValueColumn().setColumn(pick(t, "VAL"));
    imp.getStatusColumn().setColumn(pick(t, "STAT"));
    // The unspecified flag is cleared together with setColumn, so the status column counts as set;
    // the trend-flags column is left unchanged.
    imp.getStatusColumn().setUnspecified(false);
    histories(db).add("LegacyTrend", imp);
    System.out.println("import " + imp.getTableName() + ": timestamp=" + imp.getTimestampColumn().toString(null) + " value=" + imp.getValueColumn().toString(null) +
                       " status=" + imp.getStatusColumn().toString(null) + " trendFlags=" + imp.getTrendFlagsColumn().toString(null));
    imp.execute();
    printHistory(imp, "first run");
    // Rows 3 and 4 are added between the two executes so the second run has new rows to import.
    try (Connection c = db.getConnection(); Statement st = c.createStatement()) { insertLegacy(st, 3); insertLegacy(st, 4); }
    imp.execute();
    printHistory(imp, "second run (2 new rows)");
  }

  static BDynamicEnum pick(BRdbmsDiscoveredTable t, String column)
  {
    // All column names are looked up in the timestamp column's range, whose tags are the table's
    // column names; the result keeps that ordinal and range.
    BEnumRange r = t.getTimestampColumn().getRange();
    for (int o : r.getOrdinals()) if (r.getTag(o).equalsIgnoreCase(column)) return BDynamicEnum.make(o, r);
    throw new IllegalArgumentException("no column " + column);
  }

  static void printHistory(BRdbmsHistoryImport imp, String what) throws Exception
  {
    System.out.println("-- " + what + ": status=" + imp.getStatus() + (imp.getFaultCause().isEmpty() ? "" : " fault=" + imp.getFaultCause()) +
                       " lastTimestamp=" + imp.getLastTimestamp());
    try (HistorySpaceConnection hc = service().getDatabase().getConnection(null))
    {
      BIHistory h = hc.getHistory(imp.getHistoryId());
      // If no history with the import's id exists, only the status line is printed.
      if (h == null) return;
      System.out.println("  history " + h.getId() + " (" + h.getRecordType() + "), " + hc.getRecordCount(h) + " records:");
      // Both bounds are BAbsTime.NULL; every record is cast to BTrendRecord to read its value and
      // status.
      try (Cursor<BHistoryRecord> c = hc.timeQuery(h, BAbsTime.NULL, BAbsTime.NULL).cursor())
      {
        while (c.next())
        {
          BTrendRecord r = (BTrendRecord)c.get();
          BValue v = r.getValue();
          System.out.println("  " + r.getTimestamp() + " " + v + " " + r.getStatus());
        }
      }
    }
  }
}
