/*
 * Tests moving histories between the station and a MariaDB server chosen by system properties, and
 * skips each test when the server is unreachable. setUp builds a station with history and job
 * services and a network holding the database in byHistoryType export mode. It creates the history
 * /t/Temp with three records and drops the tables a previous run may have left, so row counts
 * start from zero. Exports are added under the database's histories and run with execute;
 * discovery, wizards and updaters submit jobs to the job service, which the tests wait on. Helpers
 * read single values back through fresh connections.
 */
package com.tridium.rdb.mysql.history;

import static org.junit.Assert.*;

import com.tridium.rdb.BRdbmsDiscoverTablesJob;
import com.tridium.rdb.BRdbmsDiscoveredTable;
import com.tridium.rdb.mysql.BMySQLDatabase;
import com.tridium.rdb.util.BRdbmsUpdater;
import com.tridium.rdb.util.RdbmsUpdateWizard;
import com.tridium.rdb.util.alarm.BAlarmTimezoneUpdater;
import com.tridium.rdb.util.alarm.BAlarmUnicodeUpdater;
import com.tridium.ui.wizard.step.StepWizardModel;

import java.net.Socket;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.baja.driver.ui.history.ExportModel;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.rdb.history.BRdbmsHistoryExportMode;
import javax.baja.rdb.history.BRdbmsHistoryImport;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.Sys;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.list.BCheckList;
import javax.baja.ui.wizard.BWizard;

import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

/** Histories to and from MariaDB (settings mysql.host/port/user/password/database, default 127.0.0.1:3306 root test). */
public class RdbmsHistoryTest
{
  /**
   * Server settings are read once per class, with the defaults named in the class comment.
   */
  static final String HOST = System.getProperty("mysql.host", "127.0.0.1");
  static final int PORT = Integer.getInteger("mysql.port", 3306);
  /**
   * Records are spaced STEP milliseconds, one minute, apart: record i is stamped T0 + i * STEP.
   */
  static final long T0 = 1700000000000L, STEP = 60000L;

  BMySQLDatabase db;
  BComponent station;
  HistorySpaceConnection hc;
  BIHistory temp;

  @Before
  public void setUp() throws Exception
  {
    // An empty try only probes reachability; a failure turns the test into a skip.
    try (Socket s = new Socket(HOST, PORT)) { } catch (Exception e) { Assume.assumeNoException("no MariaDB at " + HOST + ":" + PORT, e); }
    db = new BMySQLDatabase(BOrd.make("ip:" + HOST), PORT);
    db.setDatabaseName(System.getProperty("mysql.database", "test"));
    db.setUserName(System.getProperty("mysql.user", "root"));
    db.setPassword(BPassword.make(System.getProperty("mysql.password", "")));
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryType);
    station = new BComponent();
    station.add("HistoryService", new BHistoryService());
    station.add("JobService", new BJobService());
    BRdbmsNetwork net = new BRdbmsNetwork();
    station.add("net", net);
    net.add("db", db);
    // Registering the station lets the services and ords used below resolve through Sys.
    Sys.setStation(station);
    hc = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null);
    temp = hc.createHistory(new BHistoryConfig(BHistoryId.make("t", "Temp"), BNumericTrendRecord.TYPE.getTypeSpec()));
    append(0, 3);
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      for (String t : new String[] { "HISTORY_TYPE_MAP", "HISTORY_CONFIG", "NUMERICTRENDRECORD", "T_TEMP", "RDB_TEST_TREND" })
        st.execute("DROP TABLE IF EXISTS " + t);
    }
  }

  /**
   * Appends records for i from from up to, but not including, to, each with value i and status ok;
   * append(0, 3) writes the values 0, 1 and 2.
   */
  void append(int from, int to)
  {
    for (int i = from; i < to; i++) hc.append(temp, new BNumericTrendRecord().set(BAbsTime.make(T0 + i * STEP), BDouble.make(i), BStatus.ok));
  }

  /**
   * The name is used both as the slot name under the database's histories and as the history name
   * in the id /t/name.
   */
  BRdbmsHistoryExport export(String name)
  {
    BRdbmsHistoryExport e = new BMySQLHistoryExport();
    e.setHistoryId(BHistoryId.make("t", name));
    db.getHistories().add(name, e);
    return e;
  }

  /**
   * Runs a query with a single numeric result and returns the first column of its first row,
   * borrowing and closing its own connection.
   */
  int count(String sql) throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) { rs.next(); return rs.getInt(1); }
  }

  @Test
  public void exportAddsOnlyNewerRecordsAndFaultsOnMissingHistory() throws Exception
  {
    BRdbmsHistoryExport e = export("Temp");
    e.execute();
    assertEquals("", e.getFaultCause());
    // In byHistoryType mode the records go to a table shared by the record type, with HISTORY_ID
    // naming the history they came from.
    assertEquals(3, count("SELECT COUNT(*) FROM NUMERICTRENDRECORD WHERE HISTORY_ID = '/t/Temp'"));
    assertEquals(1, count("SELECT COUNT(*) FROM HISTORY_TYPE_MAP WHERE TABLE_NAME = 'NUMERICTRENDRECORD'"));
    append(3, 5);
    e.execute();
    // The second run adds only the two newer records, so the total is 5, and the last timestamp
    // moves to record index 4.
    assertEquals(5, count("SELECT COUNT(*) FROM NUMERICTRENDRECORD"));
    assertEquals(T0 + 4 * STEP, e.getLastTimestamp().getMillis());

    // The mode is changed on the database before the next export is created and run.
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryId);
    BRdbmsHistoryExport byId = export("Temp2");
    byId.setHistoryId(BHistoryId.make("t", "Temp"));
    byId.execute();
    // In byHistoryId mode the history gets its own table, which receives all five records, and
    // HISTORY_CONFIG maps it to the history id.
    assertEquals(5, count("SELECT COUNT(*) FROM T_TEMP"));
    assertEquals(1, count("SELECT COUNT(*) FROM HISTORY_CONFIG WHERE TABLE_NAME = 'T_TEMP' AND ID_ = '/t/Temp'"));

    BRdbmsHistoryExport missing = export("Missing");
    missing.execute();
    assertTrue(missing.getStatus().isFault());
    // A history that does not exist puts the export in fault with the missing id in its cause.
    assertTrue(missing.getFaultCause().contains("/t/Missing"));
  }

  @Test
  public void exportManagerListsAndAddsExports() throws Exception
  {
    export("Temp");
    BMySQLHistoryExportManager mgr = new BMySQLHistoryExportManager();
    // Loading the histories container lists the one export already present as one row.
    mgr.loadValue(db.getHistories());
    ExportModel model = (ExportModel)mgr.getModel();
    assertEquals(1, model.getRows().length);
    hc.createHistory(new BHistoryConfig(BHistoryId.make("t", "Other"), BNumericTrendRecord.TYPE.getTypeSpec()));
    // Adding an export for /t/Other appends it as the second row, which is read back at index 1.
    model.newExports(new BHistoryId[] { BHistoryId.make("t", "Other") });
    assertEquals(2, model.getRows().length);
    BMySQLHistoryExport added = (BMySQLHistoryExport)model.getRow(1);
    assertEquals("/t/Other", added.getHistoryId().toString());
  }

  @Test
  public void updateLastTimestampReadsNewestAndRefusesByHistoryId() throws Exception
  {
    BRdbmsHistoryExport e = export("Temp");
    e.execute();
    // After the timestamp is cleared, updateLastTimestamp must find the newest exported record,
    // index 2, in the database.
    db.getHistories().clearLastTimestamp();
    assertTrue(e.getLastTimestamp().isNull());
    db.getHistories().updateLastTimestamp();
    assertEquals(T0 + 2 * STEP, e.getLastTimestamp().getMillis());
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryId);
    // In byHistoryId mode updateLastTimestamp is refused with a message that names BY_HISTORY_ID.
    try { db.getHistories().updateLastTimestamp(); fail(); } catch (RuntimeException ex) { assertTrue(ex.getMessage().contains("BY_HISTORY_ID")); }
  }

  @Test
  public void updateLastTimestampFailingOnMissingTableReleasesConnection() throws Exception
  {
    export("Temp").execute();
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // The map entry points at a table that does not exist, so the next updateLastTimestamp
      // fails.
      st.execute("INSERT INTO HISTORY_TYPE_MAP (TABLE_NAME, RECORDTYPE) VALUES ('GONETRENDRECORD', 'history:GoneTrendRecord')");
    }
    try { db.getHistories().updateLastTimestamp(); fail(); } catch (RuntimeException ex) { }
    db.getConnectionPool().updateConnectionStats();
    // Even though the update failed, no connection may remain active in the pool.
    assertEquals(0, db.getConnectionPool().getNumActive());
  }

  /**
   * Submits table discovery, finds the job whose slot path ord matches the returned ord, and waits
   * up to 30 seconds for it to succeed; if no job matches, an AssertionError is thrown.
   */
  BRdbmsDiscoverTablesJob discover() throws Exception
  {
    BOrd ord = db.getHistories().submitRdbTableDiscoveryJob();
    for (BJob j : ((BJobService)Sys.getService(BJobService.TYPE)).getJobs())
      if (j.getSlotPathOrd().equals(ord)) { assertEquals(BJobState.success, j.join(30000)); return (BRdbmsDiscoverTablesJob)j; }
    throw new AssertionError("no job at " + ord);
  }

  /**
   * Compares table names ignoring case and returns null when no discovered table matches.
   */
  static BRdbmsDiscoveredTable find(BRdbmsDiscoverTablesJob job, String name)
  {
    for (BRdbmsDiscoveredTable t : job.getChildren(BRdbmsDiscoveredTable.class)) if (t.getTableName().equalsIgnoreCase(name)) return t;
    return null;
  }

  @Test
  public void discoverListsTablesAndIsRefusedWhenDown() throws Exception
  {
    export("Temp").execute();
    BRdbmsDiscoveredTable t = find(discover(), "NUMERICTRENDRECORD");
    assertNotNull(t);
    // The range lists every column of the table with its position, from ID at 0 to HISTORY_ID at
    // 5.
    assertEquals("ID=0,TIMESTAMP=1,TRENDFLAGS=2,STATUS=3,VALUE=4,HISTORY_ID=5", t.getTimestampColumn().getRange().toString());
    // After pingFail marks the database as down, submitting discovery returns null rather than an
    // ord.
    db.pingFail("down");
    assertNull(db.getHistories().submitRdbTableDiscoveryJob());
  }

  @Test
  public void importFillsHistoryThenOnlyNewerRows() throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      st.execute("CREATE TABLE RDB_TEST_TREND (TIMESTAMP DATETIME, VALUE DOUBLE, STATUS INT)");
      st.execute("INSERT INTO RDB_TEST_TREND VALUES ('2024-05-01 10:00:00', 1.5, 0), ('2024-05-01 10:01:00', 2.5, 2)");
    }
    BRdbmsHistoryImport imp = BRdbmsHistoryImport.make(find(discover(), "RDB_TEST_TREND"), BHistoryId.make("imp", "Trend"));
    // The table has a STATUS column but no trend flags column, so only the trend flags mapping is
    // left unspecified.
    assertFalse(imp.getStatusColumn().getUnspecified());
    assertTrue(imp.getTrendFlagsColumn().getUnspecified());
    db.getHistories().add("Trend", imp);
    imp.execute();
    assertEquals("", imp.getFaultCause());
    BIHistory h = hc.getHistory(BHistoryId.make("imp", "Trend"));
    assertEquals(2, hc.getRecordCount(h));
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      st.execute("INSERT INTO RDB_TEST_TREND VALUES ('2024-05-01 10:02:00', 3.5, 0)");
    }
    // The second run imports only the row added since the first, so the history grows from 2 to 3
    // records.
    imp.execute();
    assertEquals(3, hc.getRecordCount(h));
    javax.baja.sys.Cursor<javax.baja.history.BHistoryRecord> cur = hc.timeQuery(h, imp.getLastTimestamp(), BAbsTime.NULL).cursor();
    assertTrue(cur.next());
    // A time query starting at the import's last timestamp must begin with the newest row, whose
    // value is 3.5.
    assertEquals(3.5, ((BNumericTrendRecord)cur.get()).getNumericValue(), 0);
  }

  @Test
  public void unicodeWizardMakesNationalColumnsAndRebuildsIndexes() throws Exception
  {
    export("Temp").execute();
    RdbmsUpdateWizard.make(new BLabel(), (BRdbmsNetwork)db.getParent(), null).doInvoke();
    BWizard w = (BWizard)BDialog.last();
    // The first check box on the first page is selected before moving on, and the first entry of
    // the check list on the next page.
    find(w, BCheckBox.class, 0).setSelected(true);
    w.next();
    find(w, BCheckList.class, 0).setSelected(0, true);
    w.next();   // the progress page submits the job
    BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
    // The newest job is taken to be the one the wizard just submitted and must succeed within 60
    // seconds.
    assertEquals(BJobState.success, jobs[jobs.length - 1].join(60000));
    assertTrue(((StepWizardModel)w.getModel()).isFinishEnabled());
    assertTrue(db.getUseUnicodeEncodingScheme());
    // Every character column of the exported table must now use utf8mb3.
    assertEquals(0, count("SELECT COUNT(*) FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'NUMERICTRENDRECORD' " +
                          "AND CHARACTER_SET_NAME IS NOT NULL AND CHARACTER_SET_NAME NOT LIKE 'utf8mb3'"));
    // The index on the exported table must still exist after the columns were converted.
    assertEquals(1, count("SELECT COUNT(*) FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'NUMERICTRENDRECORD' AND INDEX_NAME = 'IDX_NUMERICTRENDRECORD'"));
  }

  @Test
  public void alarmUpdatersMakeNationalColumnsOnTheAlarmTable() throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      st.execute("DROP TABLE IF EXISTS AlarmRecord");
      st.execute("CREATE TABLE AlarmRecord (ID INT PRIMARY KEY, TIMESTAMP BIGINT, SOURCE VARCHAR(200))");
      // An index on SOURCE is created so the test can check that it still exists after both
      // updaters have run.
      st.execute("CREATE INDEX IDX_ALARM_SOURCE ON AlarmRecord (SOURCE)");
    }
    BRdbmsNetwork net = (BRdbmsNetwork)db.getParent();
    for (BRdbmsUpdater u : new BRdbmsUpdater[] { new BAlarmUnicodeUpdater(), new BAlarmTimezoneUpdater() })
    {
      // Each updater targets the database through its handle ord, is added to the network only
      // long enough to submit its job, and is then removed before its job is waited on.
      u.setDatabaseOrds(BOrdList.make(new BOrd[] { db.getHandleOrd() }));
      net.add("updater", u);
      u.submitUpdateJob();
      net.remove(u);
      BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
      assertEquals(BJobState.success, jobs[jobs.length - 1].join(60000));
    }
    // After both updaters have run, SOURCE must use utf8mb3 and its index must still exist.
    assertEquals("utf8mb3", string("SELECT CHARACTER_SET_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'AlarmRecord' AND COLUMN_NAME = 'SOURCE'"));
    assertEquals(1, count("SELECT COUNT(*) FROM information_schema.STATISTICS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'AlarmRecord' AND INDEX_NAME = 'IDX_ALARM_SOURCE'"));
  }

  /**
   * Like count, but returns the first column of the first row as a string.
   */
  String string(String sql) throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(sql)) { rs.next(); return rs.getString(1); }
  }

  /**
   * Returns the nth matching component in depth-first order below c, c itself excluded; it throws
   * IndexOutOfBoundsException when there are fewer matches.
   */
  static <T> T find(BComponent c, Class<T> cls, int n)
  {
    java.util.List<T> l = new java.util.ArrayList<>();
    collect(c, cls, l);
    return l.get(n);
  }

  /**
   * Walks children in order, adding each match before visiting its descendants, so parents come
   * before what they contain.
   */
  static <T> void collect(BComponent c, Class<T> cls, java.util.List<T> l)
  {
    for (BComponent kid : c.getChildComponents()) { if (cls.isInstance(kid)) l.add(cls.cast(kid)); collect(kid, cls, l); }
  }
}
