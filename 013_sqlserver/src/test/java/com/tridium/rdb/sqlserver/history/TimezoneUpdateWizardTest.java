/*
 * Builds a station with history and job services and an RDB network holding one SQL Server
 * database. Each test gets a fresh database through a nanoTime-suffixed instance name. setUp
 * writes a three-record New York history and exports it in its config time zone, then checks that
 * the stored value is New York wall time. runWizard drives RdbmsUpdateWizard's pages by picking
 * controls by position and waits for the job it starts. The tests then check three cases: a
 * successful run moves stored timestamps to UTC and switches the storage setting; histories of
 * different zones sharing one type table are each shifted by their own offset; and a config row
 * whose table is missing makes the job fail and roll back.
 */
package com.tridium.rdb.sqlserver.history;

import static org.junit.Assert.*;

import com.tridium.rdb.sqlserver.BSqlServerDatabase;
import com.tridium.rdb.util.RdbmsUpdateWizard;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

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
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.rdb.BRdbmsTimestampStorage;
import javax.baja.rdb.history.BRdbmsHistoryExport;
import javax.baja.rdb.history.BRdbmsHistoryExportMode;
import javax.baja.security.BPassword;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.Sys;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.list.BCheckList;
import javax.baja.ui.wizard.BWizard;

import org.junit.Before;
import org.junit.Test;

/**
 * The wizard's timezone update on the SQL Server stand-in: a history in New York time,
 * exported in its config time zone as older stations did, moves to UTC.
 */
public class TimezoneUpdateWizardTest
{
  static final long T0 = 1700000000000L;   // 2023-11-14 22:13:20 UTC = 17:13:20 New York

  BSqlServerDatabase db;
  /**
   * The export descriptor created in setUp. runWizard polls its enabled flag to know when the job
   * has finished re-enabling descriptors.
   */
  BRdbmsHistoryExport e;

  @Before
  public void setUp() throws Exception
  {
    db = new BSqlServerDatabase(BOrd.make("ip:localhost"), 1433);
    // The nanoTime suffix gives each test its own database, so tables and config rows from earlier
    // tests are not seen.
    db.setInstanceName("tzwizard" + System.nanoTime());
    db.setUserName("sa");
    db.setPassword(BPassword.make("secret"));
    // With by-history-id export this history goes to its own table, T_TEMP, which is the table
    // firstTimestamp reads.
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryId);
    BComponent station = new BComponent();
    station.add("HistoryService", new BHistoryService());
    station.add("JobService", new BJobService());
    BRdbmsNetwork net = new BRdbmsNetwork();
    station.add("net", net);
    net.add("db", db);
    // The station must be set before the Sys.getService lookups below can find its services.
    Sys.setStation(station);
    try (HistorySpaceConnection hc = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null))
    {
      BHistoryConfig config = new BHistoryConfig(BHistoryId.make("t", "Temp"), BNumericTrendRecord.TYPE.getTypeSpec());
      config.setTimeZone(BTimeZone.getTimeZone("America/New_York"));
      BIHistory h = hc.createHistory(config);
      // Writes records at T0, T0 + 60 s and T0 + 120 s with values 0, 1 and 2.
      for (int i = 0; i < 3; i++) hc.append(h, new BNumericTrendRecord().set(BAbsTime.make(T0 + i * 60000L), BDouble.make(i), BStatus.ok));
    }
    // Exports write wall time in the history's config zone, so the first row stores 17:13:20 New
    // York time rather than the UTC instant.
    db.getHistories().setUseHistoryConfigTimeZone(true);
    e = new BSqlServerHistoryExport();
    e.setHistoryId(BHistoryId.make("t", "Temp"));
    db.getHistories().add("Temp", e);
    e.execute();
    // An empty fault cause means the export finished without a fault.
    assertEquals("", e.getFaultCause());
    assertEquals("2023-11-14 17:13:20", firstTimestamp());
  }

  String firstTimestamp() throws Exception
  {
    // ORDER BY ID picks the first record inserted, which is the one at T0.
    try (Connection c = db.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT TIMESTAMP FROM T_TEMP ORDER BY ID"))
    {
      rs.next();
      // The first 19 characters are "yyyy-MM-dd HH:mm:ss", which drops any fractional seconds from
      // the string.
      return rs.getString(1).substring(0, 19);   // the stored wall time
    }
  }

  /** Steps through the wizard's timezone pages (history config policy) and returns the job. */
  BJob runWizard() throws Exception
  {
    // The wizard runs on the network, which is db's parent, and BDialog.last then fetches the
    // dialog it opened.
    RdbmsUpdateWizard.make(new BLabel(), (BRdbmsNetwork)db.getParent(), null).doInvoke();
    BWizard w = (BWizard)BDialog.last();
    // Controls are chosen by their order in find's depth-first list, so reordering the wizard's
    // pages or controls changes what gets selected.
    find(w, BCheckBox.class).get(1).setSelected(true);
    w.next();
    find(w, BCheckList.class).get(0).setSelected(0, true);
    w.next();
    find(w, BRadioButton.class).get(1).click();
    w.next();
    // The newest job in the service is taken to be the wizard's, and the test waits up to 60000
    // for it to end.
    BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
    jobs[jobs.length - 1].join(60000);
    // a failed job ends before its thread rolls back; the job re-enables the descriptors last
    for (int i = 0; i < 100 && !e.getEnabled(); i++) Thread.sleep(50);
    w.finish();
    return jobs[jobs.length - 1];
  }

  @Test
  public void timezoneUpdateShiftsTimestampsToUtc() throws Exception
  {
    assertEquals(BJobState.success, runWizard().getJobState());
    // After the shift, the first row holds 22:13:20, the UTC wall time of T0.
    assertEquals("2023-11-14 22:13:20", firstTimestamp());
    assertEquals(BRdbmsTimestampStorage.utcTimestamp, db.getTimestampStorage());
    // The config table's DB_TIMEZONE must now record UTC for the history.
    try (Connection c = db.getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT DB_TIMEZONE FROM HISTORY_CONFIG"))
    {
      rs.next();
      assertTrue(rs.getString(1).startsWith("UTC"));
    }
  }

  @Test
  public void timezoneUpdateShiftsEachHistoryOfTypeTableByItsOwnZone() throws Exception
  {
    // Adds a second history, in Tokyo time, with one record at the same instant T0.
    try (HistorySpaceConnection hc = ((BHistoryService)Sys.getService(BHistoryService.TYPE)).getDatabase().getConnection(null))
    {
      BHistoryConfig config = new BHistoryConfig(BHistoryId.make("t", "Tokyo"), BNumericTrendRecord.TYPE.getTypeSpec());
      config.setTimeZone(BTimeZone.getTimeZone("Asia/Tokyo"));
      hc.append(hc.createHistory(config), new BNumericTrendRecord().set(BAbsTime.make(T0), BDouble.make(0), BStatus.ok));
    }
    // By-history-type export puts both histories into the one NUMERICTRENDRECORD table, where they
    // are told apart by HISTORY_ID.
    db.setExportMode(BRdbmsHistoryExportMode.byHistoryType);
    for (String name : new String[] { "Temp", "Tokyo" })
    {
      BRdbmsHistoryExport x = new BSqlServerHistoryExport();
      x.setHistoryId(BHistoryId.make("t", name));
      db.getHistories().add("ByType" + name, x);
      x.execute();
      assertEquals("", x.getFaultCause());
    }
    assertEquals(BJobState.success, runWizard().getJobState());
    try (Connection c = db.getConnection(); Statement st = c.createStatement();
         ResultSet rs = st.executeQuery("SELECT HISTORY_ID, MIN(TIMESTAMP) FROM NUMERICTRENDRECORD GROUP BY HISTORY_ID ORDER BY HISTORY_ID"))
    {
      for (String id : new String[] { "/t/Temp", "/t/Tokyo" })
      {
        assertTrue(rs.next());
        assertEquals(id, rs.getString(1));
        // Both minima must equal 22:13:20. That holds only if New York rows moved forward 5 h and
        // Tokyo rows moved back 9 h, each by its own zone.
        assertEquals(id, "2023-11-14 22:13:20", rs.getString(2).substring(0, 19));
      }
    }
  }

  @Test
  public void failingTableEndsInFailureAndRollsBack() throws Exception
  {
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // The config row names T_GONE, a table that was never created, so the wizard's work on that
      // history fails.
      st.execute("INSERT INTO HISTORY_CONFIG (ID_, TIMEZONE, TABLE_NAME) VALUES ('/t/Gone', 'America/New_York (-05:00/-04:00)', 'T_GONE')");
    }
    BJob job = runWizard();
    assertEquals(BJobState.failed, job.getJobState());
    boolean rolledBack = false;
    // Scans the job log for the exact rollback message.
    for (javax.baja.job.JobLog.Item i : job.log().getItems()) rolledBack |= i.getMessage().equals("Rolling back changes");
    assertTrue(rolledBack);
    // The first timestamp is still New York wall time and storage is still dialectDefault, which
    // shows the rollback undid both the shift and the setting.
    assertEquals("2023-11-14 17:13:20", firstTimestamp());
    assertEquals(BRdbmsTimestampStorage.dialectDefault, db.getTimestampStorage());
  }

  /**
   * Collects every descendant of the given class in pre-order: each child before its own
   * descendants, and children in their listed order.
   */
  static <T> List<T> find(BComponent c, Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    for (BComponent kid : c.getChildComponents()) { if (cls.isInstance(kid)) l.add(cls.cast(kid)); l.addAll(find(kid, cls)); }
    return l;
  }
}
