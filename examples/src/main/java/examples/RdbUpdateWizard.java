/*
 * Exports demo histories into the chosen database the way an older station did, then drives the
 * database update wizard as a user would and prints the tables before and after. main prepares the
 * station and database through RdbHistories, sets the export mode, exports, and for "fail" inserts
 * a meta row naming an absent table. It then runs the wizard and prints the job log and database
 * flags; for "timezone" it also exports again and dumps one table. wizard walks the pages in
 * order: the update checkbox, the database list, a policy radio button for the timezone update,
 * and the progress page whose job it waits for. "alarm" skips all of this and runs both alarm
 * updaters directly. tables and alarmColumns read JDBC metadata and add MySQL character sets from
 * information_schema.
 */
package examples;

import com.tridium.rdb.util.BJobMonitorPane;
import com.tridium.rdb.util.RdbmsUpdateWizard;
import com.tridium.ui.wizard.step.StepWizardModel;
import com.tridium.ui.wizard.step.util.WizardHeaderUiHandler;
import com.tridium.workbench.job.BJobBar;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.JobLog;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.rdb.history.BRdbmsHistoryExportMode;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.ui.BCheckBox;
import javax.baja.ui.BDialog;
import javax.baja.ui.BLabel;
import javax.baja.ui.BRadioButton;
import javax.baja.ui.list.BCheckList;
import javax.baja.ui.wizard.BWizard;

/**
 * Does Workbench's part for the database update wizard (issue 6): exports the demo histories
 * as an older station did (dialectDefault timestamps, no time-zone columns), opens the wizard on
 * the network and steps through it as a user would:
 *   RdbUpdateWizard unicode|timezone|fail|alarm mysql|oracle|sqlserver [mode=byHistoryType|byHistoryId] [policy=station|historyConfig] [key=value...]
 * "fail" adds a HISTORY_CONFIG/HISTORY_TYPE_MAP row naming a missing table before the timezone update.
 * Run with -Duser.timezone=America/New_York to see the timestamps move to UTC.
 */
public class RdbUpdateWizard
{
  public static void main(String[] args) throws Exception
  {
    // Only the argument count is checked: any first argument other than "unicode" selects the
    // timezone update in the wizard, so "fail" runs it too.
    if (args.length < 2)
    {
      System.out.println("usage: RdbUpdateWizard unicode|timezone|fail mysql|oracle|sqlserver [mode=byHistoryType|byHistoryId] [policy=station|historyConfig]");
      return;
    }
    Map<String, String> s = Databases.settings(args[1], args);
    BRdbms db = RdbHistories.station(args[1], s);
    // The alarm path exits before the export mode is set or any export runs.
    if (args[0].equals("alarm")) { alarm(db); System.exit(0); }
    // With no "mode" setting the export is by history type.
    db.setExportMode(BRdbmsHistoryExportMode.make(s.getOrDefault("mode", "byHistoryType")));
    javax.baja.rdb.history.BRdbmsHistoryExport[] exports = RdbHistories.addExports(db);
    RdbHistories.run(exports, "export (" + db.getExportMode() + ", " + db.getTimestampStorage() + ")");
    // The row is inserted after the export and before the first table dump, so the dump shows it
    // and the wizard's update meets it.
    if (args[0].equals("fail")) addMissingTable(db);
    System.out.print(tables(db));

    // stationPolicy is false only for exactly policy=historyConfig; calling equals on the literal
    // also handles a missing "policy" entry.
    BJob job = wizard(db, !args[0].equals("unicode"), !"historyConfig".equals(s.get("policy")));
    System.out.println("job " + job.getType() + " ended " + job.getJobState());
    // Only the first line of each log item's details is printed, through firstLine.
    for (JobLog.Item i : job.log().getItems()) System.out.println("  log " + i + (i.getDetails() == null ? "" : " (" + firstLine(i.getDetails()) + ")"));
    System.out.println("database: useUnicodeEncodingScheme=" + db.getUseUnicodeEncodingScheme() + " timestampStorage=" + db.getTimestampStorage() +
                       " histories.useLastTimestamp=" + RdbHistories.histories(db).getUseLastTimestamp());
    System.out.print(tables(db));
    if (args[0].equals("timezone"))
    {
      RdbHistories.fill(4, 6);
      RdbHistories.run(exports, "export after the update (2 new records each, " + db.getTimestampStorage() + ")");
      try (Connection c = db.getConnection())
      {
        // The table dumped depends on the export mode; its rows show the timestamps written before
        // and after the update.
        String t = db.getExportMode() == BRdbmsHistoryExportMode.byHistoryType ? "NUMERICTRENDRECORD" : "DEMO_OUTSIDETEMP";
        System.out.print(RdbHistories.dump(c, "SELECT * FROM " + t + " ORDER BY ID"));
      }
    }
    System.exit(0);
  }

  /** Opens the wizard on the network, picks the update and the database, and waits for the job the last page shows. */
  static BJob wizard(BRdbms db, boolean timezone, boolean stationPolicy) throws Exception
  {
    BRdbmsNetwork net = (BRdbmsNetwork)db.getParent();
    // doInvoke opens the wizard dialog, which BDialog.last then returns, so no other dialog may
    // open in between.
    RdbmsUpdateWizard.make(new BLabel("Workbench"), net, null).doInvoke();
    BWizard w = (BWizard)BDialog.last();
    StepWizardModel model = (StepWizardModel)w.getModel();
    page(w, model);
    // Checkbox 0 picks the Unicode update and checkbox 1 the timezone update.
    find(w, BCheckBox.class).get(timezone ? 1 : 0).setSelected(true);
    w.next();
    page(w, model);
    BCheckList list = find(w, BCheckList.class).get(0);
    // Every list item whose text equals the database's display name is checked; if none matches,
    // nothing is checked and the next line prints an empty list.
    for (int i = 0; i < list.getItemCount(); i++) if (list.getItem(i).toString().equals(db.getDisplayName(null))) list.setSelected(i, true);
    System.out.println("  checked: " + java.util.Arrays.toString(list.getSelectedItems()));
    // Only the timezone update has a policy page; the Unicode path goes straight to the progress
    // page.
    if (timezone)
    {
      w.next();
      page(w, model);
      List<BRadioButton> rb = find(w, BRadioButton.class);
      (stationPolicy ? rb.get(0) : rb.get(1)).click();
      for (BRadioButton b : rb) System.out.println("  " + b.describe());
    }
    w.next();   // the progress page: its BJobMonitorPane adds the updater, submits the job and removes the updater
    page(w, model);
    BJobMonitorPane pane = find(w, BJobMonitorPane.class).get(0);
    System.out.println("  updater left under the network: " + (net.get("updater") != null));
    // The job just submitted is taken to be the last entry of the job service's array.
    BJob[] jobs = ((BJobService)Sys.getService(BJobService.TYPE)).getJobs();
    BJob job = jobs[jobs.length - 1];
    // Waits at most 120000 ms (two minutes) for the job to end.
    job.join(120000);
    Thread.sleep(300);   // the job monitor polls every 100 ms
    for (BJobBar bar : find(pane, BJobBar.class)) System.out.println("  job bar: " + bar.describe());
    System.out.println("  finish enabled: " + model.isFinishEnabled());
    // Finish is pressed only after the job has ended and the job bars have been printed.
    w.finish();
    return job;
  }

  /**
   * Prints the current step's title and description from its header handler, then every checkbox
   * with its state and every check list's items.
   */
  static void page(BWizard w, StepWizardModel model)
  {
    WizardHeaderUiHandler h = (WizardHeaderUiHandler)model.getStepModel().getCurrent().getUiHandler();
    System.out.println("wizard page: " + h.getTitle() + " - " + h.getDescription());
    for (BCheckBox c : find(w, BCheckBox.class)) System.out.println("  [" + (c.isSelected() ? "x" : " ") + "] " + c.getText());
    for (BCheckList l : find(w, BCheckList.class)) System.out.println("  databases: " + java.util.Arrays.toString(l.getItems()));
  }

  /**
   * Depth-first and pre-order, without c itself: each child comes before its descendants, so for
   * children A (holding B) and C the list is A, B, C, and get(0) is the first match in that order.
   */
  static <T> List<T> find(BComponent c, Class<T> cls)
  {
    List<T> l = new ArrayList<>();
    for (BComponent kid : c.getChildComponents())
    {
      if (cls.isInstance(kid)) l.add(cls.cast(kid));
      l.addAll(find(kid, cls));
    }
    return l;
  }

  /** A meta row naming a table that is not there: the timezone update fails on it. */
  static void addMissingTable(BRdbms db) throws Exception
  {
    // On Oracle an ID column is included and filled from the meta table's _Q sequence; for
    // byHistoryType that gives "ID, " and "HISTORY_TYPE_MAP_Q.NEXTVAL, ". Other databases leave ID
    // out of the column list.
    boolean byType = db.getExportMode() == BRdbmsHistoryExportMode.byHistoryType;
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      String id = db.getType().getTypeName().startsWith("Oracle") ? "ID, " : "";
      String idv = id.isEmpty() ? "" : (byType ? "HISTORY_TYPE_MAP_Q" : "HISTORY_CONFIG_Q") + ".NEXTVAL, ";
      st.execute(byType ? "INSERT INTO HISTORY_TYPE_MAP (" + id + "TABLE_NAME, RECORDTYPE) VALUES (" + idv + "'GONETRENDRECORD', 'history:GoneTrendRecord')"
                        : "INSERT INTO HISTORY_CONFIG (" + id + "ID_, TIMEZONE, TABLE_NAME) VALUES (" + idv + "'/demo/Gone', 'Etc/UTC (Z/Z)', 'DEMO_GONE')");
      System.out.println("added a " + (byType ? "HISTORY_TYPE_MAP" : "HISTORY_CONFIG") + " row naming a missing table");
    }
  }

  /** The meta table, the column types of the tables it lists and the first rows of each. */
  static String tables(BRdbms db) throws Exception
  {
    StringBuilder b = new StringBuilder();
    // The meta table follows the export mode, as in addMissingTable.
    boolean byType = db.getExportMode() == BRdbmsHistoryExportMode.byHistoryType;
    String meta = byType ? "HISTORY_TYPE_MAP" : "HISTORY_CONFIG";
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      b.append(RdbHistories.dump(c, "SELECT * FROM " + meta));
      // LinkedHashSet keeps the meta table first, then the listed tables in result order, and
      // drops repeated names.
      java.util.Set<String> tables = new java.util.LinkedHashSet<>();
      tables.add(meta);
      try (ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM " + meta)) { while (rs.next()) tables.add(rs.getString(1)); }
      for (String t : tables)
      {
        b.append("  ").append(t).append(" columns:");
        // JDBC metadata matches the table name as a pattern, so it must match the stored case of
        // the name.
        try (ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, t, null))
        {
          while (rs.next()) b.append(' ').append(rs.getString("COLUMN_NAME")).append(' ').append(rs.getString("TYPE_NAME")).append('(').append(rs.getInt("COLUMN_SIZE")).append(')');
        }
        if (db.getType().getTypeName().startsWith("MySQL"))
          try (ResultSet rs = st.executeQuery("SELECT COLUMN_NAME, CHARACTER_SET_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = '" + t + "' AND CHARACTER_SET_NAME IS NOT NULL"))
          {
            b.append("; character sets:");
            while (rs.next()) b.append(' ').append(rs.getString(1)).append('=').append(rs.getString(2));
          }
        // Lists every index, not only unique ones, but prints only those named with the IDX_
        // prefix.
        try (ResultSet rs = c.getMetaData().getIndexInfo(c.getCatalog(), null, t, false, false))
        {
          while (rs.next()) if (rs.getString("INDEX_NAME") != null && rs.getString("INDEX_NAME").startsWith("IDX_")) b.append("; index ").append(rs.getString("INDEX_NAME")).append(" on ").append(rs.getString("COLUMN_NAME"));
        }
        b.append('\n');
        // Skips the meta table and the table named by addMissingTable (GONETRENDRECORD starts with
        // GONE, DEMO_GONE ends with it), since that table does not exist.
        if (!t.equals(meta) && !t.startsWith("GONE") && !t.endsWith("GONE"))
          try (ResultSet rs = st.executeQuery("SELECT TIMESTAMP FROM " + t + " ORDER BY ID"))
          {
            b.append("    TIMESTAMP:");
            // At most the first three timestamps by ID are printed.
            for (int n = 0; n < 3 && rs.next(); n++) b.append(' ').append(rs.getString(1));
            b.append('\n');
          }
      }
    }
    return b.toString();
  }

  /**
   * The alarm updaters (not offered by the wizard): an AlarmRecord table as an older alarm database
   * made it, then the Unicode and the timezone updater run as BJobMonitorPane runs them.
   */
  static void alarm(BRdbms db) throws Exception
  {
    // Oracle stores the unquoted name in upper case: the user names the table so on the updaters
    String t = db.getType().getTypeName().startsWith("Oracle") ? "ALARMRECORD" : "AlarmRecord";
    try (Connection c = db.getConnection(); Statement st = c.createStatement())
    {
      // DROP fails when the table does not exist yet; the exception is swallowed so CREATE still
      // runs.
      try { st.execute("DROP TABLE " + t); } catch (Exception e) { }
      st.execute("CREATE TABLE " + t + " (ID INT PRIMARY KEY, TIMESTAMP BIGINT, SOURCE VARCHAR(200), ALARMCLASS VARCHAR(100), MSGTEXT VARCHAR(500))");
      st.execute("CREATE INDEX IDX_ALARM_SOURCE ON " + t + " (SOURCE)");
      // One alarm row with a BIGINT timestamp and an indexed SOURCE, for the updaters to convert.
      st.execute("INSERT INTO " + t + " VALUES (1, 1700000000000, 'station:|slot:/Boiler', 'defaultAlarmClass', 'High temperature')");
      System.out.print("before: " + alarmColumns(db, c, t));
    }
    BRdbmsNetwork net = (BRdbmsNetwork)db.getParent();
    // The Unicode updater runs before the timezone updater, each as its own job.
    for (com.tridium.rdb.util.BRdbmsUpdater u : new com.tridium.rdb.util.BRdbmsUpdater[] {
           new com.tridium.rdb.util.alarm.BAlarmUnicodeUpdater(), new com.tridium.rdb.util.alarm.BAlarmTimezoneUpdater() })
    {
      // setAlarmTableName is called through each concrete type's cast.
      if (u instanceof com.tridium.rdb.util.alarm.BAlarmUnicodeUpdater) ((com.tridium.rdb.util.alarm.BAlarmUnicodeUpdater)u).setAlarmTableName(t);
      else ((com.tridium.rdb.util.alarm.BAlarmTimezoneUpdater)u).setAlarmTableName(t);
      u.setDatabaseOrds(javax.baja.naming.BOrdList.make(new javax.baja.naming.BOrd[] { db.getHandleOrd() }));
      // Each updater is added under the network as "updater" before submitting and removed right
      // after, so the next updater can take the same name.
      net.add("updater", u);
      javax.baja.naming.BOrd ord = u.submitUpdateJob();
      net.remove(u);
      BJob job = null;
      // The job used is the last one whose slot path ord equals the ord returned by
      // submitUpdateJob.
      for (BJob j : ((BJobService)Sys.getService(BJobService.TYPE)).getJobs()) if (j.getSlotPathOrd().equals(ord)) job = j;
      // The value returned by join, waiting at most 60000 ms, is printed as the job's end.
      System.out.println("job " + job.getType() + " ended " + job.join(60000));
      for (JobLog.Item i : job.log().getItems()) System.out.println("  log " + i);
    }
    try (Connection c = db.getConnection()) { System.out.print("after: " + alarmColumns(db, c, t)); }
    System.out.println("database: useUnicodeEncodingScheme=" + db.getUseUnicodeEncodingScheme());
  }

  /**
   * Prints the columns like tables does, with character sets added on MySQL, where t is
   * "AlarmRecord", the name this query filters on.
   */
  static String alarmColumns(BRdbms db, Connection c, String t) throws Exception
  {
    StringBuilder b = new StringBuilder(t + " columns:");
    try (ResultSet rs = c.getMetaData().getColumns(c.getCatalog(), null, t, null))
    {
      while (rs.next()) b.append(' ').append(rs.getString("COLUMN_NAME")).append(' ').append(rs.getString("TYPE_NAME")).append('(').append(rs.getInt("COLUMN_SIZE")).append(')');
    }
    if (db.getType().getTypeName().startsWith("MySQL"))
      try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery("SELECT COLUMN_NAME, CHARACTER_SET_NAME FROM information_schema.COLUMNS WHERE TABLE_SCHEMA = DATABASE() AND TABLE_NAME = 'AlarmRecord' AND CHARACTER_SET_NAME IS NOT NULL"))
      {
        b.append("; character sets:");
        while (rs.next()) b.append(' ').append(rs.getString(1)).append('=').append(rs.getString(2));
      }
    return b.append('\n').toString();
  }

  /**
   * Text before the first newline, or the whole string if it has none: "a\nb" gives "a".
   */
  static String firstLine(String s) { int n = s.indexOf('\n'); return n < 0 ? s : s.substring(0, n); }
}
