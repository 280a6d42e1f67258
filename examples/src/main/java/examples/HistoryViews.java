/*
 * Builds an in-memory station with a history service and a demo device, fills the demo histories
 * with hourly trend records starting at midnight three days back, then drives each history view as
 * a user would and prints what the views show. main always runs startStation first, because every
 * job resolves "history:" ords against the station database it sets up. The jobs run in a fixed
 * order on the same histories, so the pdf and hx jobs read OutsideTemp after the editor job has
 * saved its edits to it. Dialogs are answered through the BDialog.USER hook, which is set just
 * before the click that opens them.
 */
package examples;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.tridium.bql.filter.BEnumFilter;
import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BNumericFilter;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.bql.util.BDynamicTimeRangeType;
import com.tridium.history.hx.BHxHistoryChartBuilder;
import com.tridium.history.hx.BHxHistoryTable;
import com.tridium.history.pdf.BHistoryToChartPdf;
import com.tridium.history.pdf.BHistoryToTablePdf;
import com.tridium.history.ui.BDeviceHistoriesView;
import com.tridium.history.ui.BHistoryChart;
import com.tridium.history.ui.BHistoryEditor;
import com.tridium.history.ui.BHistoryTable;
import com.tridium.history.ui.BOutlierParamsFE;
import com.tridium.history.ui.BTrendRecordEditor;
import com.tridium.history.ui.HistorySourceSubscriber;
import com.tridium.workbench.bql.filter.BFilterSetDialog;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;
import com.tridium.workbench.file.BExportDialog;

import javax.baja.chart.BChart;
import javax.baja.chart.BChartPane;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.history.BBooleanTrendRecord;
import javax.baja.history.BEnumTrendRecord;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryService;
import javax.baja.history.BIHistory;
import javax.baja.history.BNumericTrendRecord;
import javax.baja.history.BStringTrendRecord;
import javax.baja.history.BTrendRecord;
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.naming.BOrd;
import javax.baja.pdf.PdfOp;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BButton;
import javax.baja.ui.BDialog;
import javax.baja.ui.BMenuItem;
import javax.baja.ui.BToggleButton;
import javax.baja.ui.BToolBar;
import javax.baja.ui.table.BTable;
import javax.baja.user.BUser;
import javax.baja.security.BPermissions;
import javax.baja.util.BTypeSpec;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * The history views as Workbench (and the web server) open them, on a station whose history service holds
 * histories filled with three days of hourly records: /demo/OutsideTemp (numeric, with one outlier),
 * /demo/FanRunning (boolean), /demo/Mode (enum), /demo/Note (string) and the point history /Ahu1/SupplyTemp
 * of a device Ahu1 (recorded through its history extension).
 * Jobs: table, export, chart, editor, device, pdf, hx, all. The pdf job writes its files to the folder given
 * after the job name (default: the working folder).
 */
public class HistoryViews
{
  public static void main(String[] args) throws Exception
  {
    // With no arguments every job runs; a name that matches no job still starts the station but
    // runs nothing.
    String job = args.length > 0 ? args[0] : "all";
    // Only export and pdf use this folder; "." resolves against the working folder.
    File dir = new File(args.length > 1 ? args[1] : ".");
    startStation();
    // The checks are separate ifs, so jobs run in this order whatever is asked, and "all" matches
    // each of them.
    if (job.equals("table") || job.equals("all")) table();
    if (job.equals("export") || job.equals("all")) export(dir);
    if (job.equals("chart") || job.equals("all")) chart();
    if (job.equals("editor") || job.equals("all")) editor();
    if (job.equals("device") || job.equals("all")) device();
    if (job.equals("pdf") || job.equals("all")) pdf(dir);
    if (job.equals("hx") || job.equals("all")) hx();
    // System.exit stops the JVM here, whatever threads the started station and shells may hold.
    System.exit(0);
  }

////////////////////////////////////////////////////////////////
// Station and histories
////////////////////////////////////////////////////////////////

  static BHistoryExt ext;
  /**
   * Ordinals 0 to 3 map to the tags off, heat, cool and auto; the Mode history records i % 4
   * against this range, so hour 5 records ordinal 1, "heat", which the export job's filter
   * selects.
   */
  static final BEnumRange MODES = BEnumRange.make(new int[] { 0, 1, 2, 3 }, new String[] { "off", "heat", "cool", "auto" });

  /** A station with a history service, a device Ahu1 with a point history extension, and the demo histories. */
  static void startStation() throws Exception
  {
    // The whole tree is assembled before Sys.setStation and start, and the extension's config (id,
    // numeric record type, one-decimal facets) is set before it is added to the point.
    BComponent station = new BComponent();
    BComponent services = new BComponent();
    station.add("Services", services);
    services.add("HistoryService", new BHistoryService());
    BComponent drivers = new BComponent();
    station.add("Drivers", drivers);
    BDemoDevice ahu = new BDemoDevice();
    drivers.add("Ahu1", ahu);
    BComponent point = new BComponent();
    ahu.add("SupplyTemp", point);
    ext = new BHistoryExt();
    // The id Ahu1/SupplyTemp gives the history /Ahu1/SupplyTemp, which the hx job's chart build
    // names as its second series.
    ext.getHistoryConfig().setId(BHistoryId.make("Ahu1", "SupplyTemp"));
    ext.getHistoryConfig().setRecordType(BTypeSpec.make(BNumericTrendRecord.TYPE));
    ext.getHistoryConfig().setValueFacets(BFacets.makeNumeric(1));
    point.add("historyExt", ext);
    Sys.setStation(station);
    station.start();

    // Midnight today minus three days; hours counts whole hours since then, so at 14:30 it is 3 ×
    // 24 + 14 = 86 and the loop writes 87 records per history, i from 0 to 86 inclusive.
    BAbsTime start = BAbsTime.now().timeOfDay(0, 0, 0, 0).subtract(BRelTime.makeDays(3));
    long hours = (System.currentTimeMillis() - start.getMillis()) / 3600000L;
    // One connection to the station database creates and appends to every demo history.
    HistorySpaceConnection c = BHistoryService.getStationDatabase().getConnection(null);
    BIHistory temp = create(c, "OutsideTemp", BNumericTrendRecord.TYPE, BFacets.makeNumeric(1));
    BIHistory fan = create(c, "FanRunning", BBooleanTrendRecord.TYPE, BFacets.makeBoolean("On", "Off"));
    BIHistory mode = create(c, "Mode", BEnumTrendRecord.TYPE, BFacets.makeEnum(MODES));
    BIHistory note = create(c, "Note", BStringTrendRecord.TYPE, BFacets.NULL);
    for (int i = 0; i <= hours; i++)
    {
      BAbsTime t = start.add(BRelTime.makeHours(i));
      // Hour 30 gets the single outlier 80.0; every other value is 20 + 5·sin(i/4) rounded to one
      // decimal, so it stays between 15 and 25: i = 2 gives 22.397 → 22.4 and i = 6 gives 24.987 →
      // 25.0.
      double v = i == 30 ? 80.0 : Math.round((20 + 5 * Math.sin(i / 4.0)) * 10) / 10.0;
      c.append(temp, rec(new BNumericTrendRecord(), t, BDouble.make(v)));
      // The fan alternates in blocks of three hours: i = 0..2 true, 3..5 false, 6..8 true.
      c.append(fan, rec(new BBooleanTrendRecord(), t, BBoolean.make(i / 3 % 2 == 0)));
      c.append(mode, rec(new BEnumTrendRecord(), t, BDynamicEnum.make(i % 4, MODES)));
      c.append(note, rec(new BStringTrendRecord(), t, BString.make("note " + i)));
      // These records go through the extension, not the connection, with values cycling 55, 56,
      // 57, 58, 59 by i % 5.
      ext.record(t, BDouble.make(55 + i % 5), BStatus.ok);
    }
    // Setpoint is created with no records, so the history count printed next includes one empty
    // history.
    create(c, "Setpoint", BNumericTrendRecord.TYPE, BFacets.NULL);
    // Record count and first and last timestamps come from OutsideTemp alone; the other looped
    // histories got the same number of appends.
    System.out.println("Station started: " + c.getHistories().length + " histories, " + c.getRecordCount(temp) + " records each, from " + c.getFirstTimestamp(temp) + " to " + c.getLastTimestamp(temp));
  }

  static BIHistory create(HistorySpaceConnection c, String name, Type recordType, BFacets facets)
  {
    // Every history made here sits under the "demo" device name, giving ids such as
    // /demo/OutsideTemp; the facets decide how values are shown (one decimal, On/Off, the MODES
    // tags).
    BHistoryConfig cfg = new BHistoryConfig(BHistoryId.make("demo", name), BTypeSpec.make(recordType));
    cfg.setValueFacets(facets);
    return c.createHistory(cfg);
  }

  /**
   * Stamps the given empty record with time, value and ok status and returns it, so each append
   * can build its record inline.
   */
  static BTrendRecord rec(BTrendRecord r, BAbsTime t, BValue v) { return r.set(t, v, BStatus.ok); }

  /**
   * The id must start with a slash: "/demo/Mode" resolves the ord "history:/demo/Mode" to the
   * history.
   */
  static BIHistory history(String id) { return (BIHistory)BOrd.make("history:" + id).get(); }

  /** Opens the view on the ord in a Workbench window, as a user's hyperlink does. */
  static <V extends BWbView> V open(V view, String ord)
  {
    // A fresh shell per call, so each opened view lives in its own window; hyperlink then loads
    // the ord into the given view.
    BWbShell shell = new BWbShell();
    shell.start();
    shell.hyperlink(view, BOrd.make(ord));
    return view;
  }

  static BToggleButton toggle(BWbView view, String text)
  {
    // Matches a toggle by its command's label exactly; toggles without a command are skipped, and
    // a missing label throws instead of returning null.
    for (BToggleButton b : view.findWidgets(BToggleButton.class)) if (b.getCommand() != null && b.getCommand().getLabel().equals(text)) return b;
    throw new IllegalStateException("No toggle " + text);
  }

  static BAbstractButton toolbarButton(BToolBar tb, String text)
  {
    // Matches on the button's visible text, searching only inside the given tool bar.
    for (BAbstractButton b : tb.findWidgets(BAbstractButton.class)) if (b.getText().equals(text)) return b;
    throw new IllegalStateException("No button " + text);
  }

  static String rows(BWbView view, int max)
  {
    // Uses the first table found in the view.
    BTable t = view.findWidgets(BTable.class).get(0);
    String[] lines = t.describe().split("\n");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < lines.length; i++)
    {
      if (i <= max || i == lines.length - 1) sb.append("    ").append(lines[i]).append('\n');
      else if (i == max + 1) sb.append("    ...\n");
    }
    return (lines.length - 1) + " rows\n" + sb;
  }

////////////////////////////////////////////////////////////////
// Jobs
////////////////////////////////////////////////////////////////

  static void table() throws Exception
  {
    System.out.println("== History table on history:/demo/OutsideTemp (default range)");
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/OutsideTemp");
    // Printed before any range is chosen, so the title and range show the view's defaults.
    System.out.println("  title: " + view.findWidgets(javax.baja.ui.util.BTitlePane.class).get(0).describe() + ", range " + view.getRange());
    System.out.print("  " + rows(view, 3));

    System.out.println("== Chosen range: yesterday");
    // The range is set through the view's own field editor, as a user would pick it; the rows
    // printed next reflect that choice.
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(BDynamicTimeRangeType.yesterday));
    System.out.print("  " + rows(view, 2));

    System.out.println("== Delta on");
    // Delta is on for one printout only and switched back off, so the filter step below sees plain
    // values.
    toggle(view, "Delta").click();
    System.out.print("  " + rows(view, 2));
    toggle(view, "Delta").click();

    System.out.println("== Filter: value >= 24 (through the filter dialog)");
    // The hook only fills in the filter-set dialog: it activates the "value" entry with a minimum
    // of 24, so only sine values near the peaks, such as 25.0, pass; other dialogs are left alone.
    BDialog.USER = d -> {
      if (!(d.getContent() instanceof BFilterSetDialog)) return;
      BFilterSet set = ((BFilterSetDialog)d.getContent()).getFilterSet();
      set.getEntry("value").setActive(true);
      ((BNumericFilter)set.getEntry("value").getFilter()).setMin(24);
    };
    toolbarButton(view.getViewToolBar(), "Filter").click();
    // Cleared right after the click so later dialogs are not changed by this hook.
    BDialog.USER = null;
    System.out.println("  title: " + view.findWidgets(javax.baja.ui.util.BTitlePane.class).get(0).describe());
    System.out.print("  " + rows(view, 5));

    System.out.println("== Record dialog: double click on row 1, then sorted by value descending and row 0");
    BTable table = view.findWidgets(BTable.class).get(0);
    // Row 1, column 0, click count 2 is a double click; the record dialog it opens is read back
    // through BDialog.last().
    table.getController().click(1, 0, 2);
    System.out.println("  " + BDialog.last().getTitle() + ":\n    " + BDialog.last().getText().replace("\n", "\n    "));
    // Column 3 is the value column, the index printed as the value elsewhere; false sorts
    // descending, so row 0 then holds the largest remaining value.
    table.sortByColumn(3, false);
    table.getController().click(0, 0, 2);
    System.out.println("  after sorting: " + BDialog.last().getText().replace("\n", " | "));

    System.out.println("== Live updates on history:/Ahu1/SupplyTemp (a history extension)");
    // Opened on the extension's own ord instead of a history: ord, as from the point itself.
    BHistoryTable live = open(new BHistoryTable(), ext.getAbsoluteOrd().toString());
    // TODAY puts the record appended below inside the view's range.
    live.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.TODAY);
    // The row count is taken before Live Updates is switched on, so the difference shows what the
    // live subscription added.
    int before = live.getTableModel().getRowCount();
    toggle(live, "Live Updates").click();
    ext.record(BAbsTime.now(), BDouble.make(99.5), BStatus.ok);
    // sync() is called before reading so the new record has reached the table when rows are
    // counted.
    HistorySourceSubscriber.sync();
    System.out.println("  rows before " + before + ", after a new record " + live.getTableModel().getRowCount() + "; status: " + live.getViewStatusBarSupplement().describe());
    System.out.println("  last row: " + table(live).getCellText(live.getTableModel().getRowCount() - 1, 0) + " | " + table(live).getCellText(live.getTableModel().getRowCount() - 1, 3));
    // Live updates are switched off again at the end of the job.
    toggle(live, "Live Updates").click();
  }

  static BTable table(BWbView v) { return v.findWidgets(BTable.class).get(0); }

  static void export(File dir) throws Exception
  {
    // Mode is used so the exports show enum tags; the range is set once and kept for all three
    // files.
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/Mode");
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(BDynamicTimeRangeType.yesterday));
    // Index i picks both the file extension and the export dialog's choice: 0 csv, 1 txt, 2 pdf.
    for (int i = 0; i < 3; i++)
    {
      File f = new File(dir, "mode." + new String[] { "csv", "txt", "pdf" }[i]);
      // Copied into an effectively final local because the lambda below must capture it, as it
      // does f.
      int choice = i;
      if (i == 2)
      {
        // Only before the pdf export, the filter is set to value = heat, which with i % 4 keeps
        // every fourth hour (i = 49, 53, 57 …); the filter stays on, so the pdf holds just those
        // rows.
        BDialog.USER = d -> {
          if (!(d.getContent() instanceof BFilterSetDialog)) return;
          BFilterSet set = ((BFilterSetDialog)d.getContent()).getFilterSet();
          set.getEntry("value").setActive(true);
          ((BEnumFilter)set.getEntry("value").getFilter()).setTags("heat");
        };
        toolbarButton(view.getViewToolBar(), "Filter").click();
        System.out.print("== Filter: value = heat; the view shows " + rows(view, 3));
      }
      // The export hook chooses format `choice` with target f; other dialogs are ignored.
      BDialog.USER = d -> { if (d instanceof BExportDialog) ((BExportDialog)d).choose(choice, f); };
      // Export is reached through the table's options menu item keyed "export", not the tool bar.
      BMenuItem item = (BMenuItem)table(view).getController().getOptionsMenu().get("export");
      item.click();
      BDialog.USER = null;
      // The pdf is binary, so only its byte length is reported and the line reading below is
      // skipped.
      if (i == 2)
      {
        System.out.println("== Export of the table view to " + f + " (" + f.length() + " bytes; read it with pdftotext -layout)");
        continue;
      }
      // Reads the file BExportDialog reports as last written and prints its first seven lines and
      // its last one.
      List<String> lines = Files.readAllLines(BExportDialog.getLastFile().toPath());
      System.out.println("== Export of the table view to " + f + " (" + lines.size() + " lines)");
      for (int n = 0; n < Math.min(7, lines.size()); n++) System.out.println("    " + lines.get(n));
      System.out.println("    ...\n    " + lines.get(lines.size() - 1));
    }
  }

  static void chart() throws Exception
  {
    // Numeric, boolean and enum histories each get a chart over yesterday; the printed type name
    // shows which chart kind each record type gets.
    for (String id : new String[] { "/demo/OutsideTemp", "/demo/FanRunning", "/demo/Mode" })
    {
      BHistoryChart view = open(new BHistoryChart(), "history:" + id);
      view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(BDynamicTimeRangeType.yesterday));
      BChartPane pane = view.getChartPane();
      BChart chart = pane.getCharts()[0];
      System.out.println("== Chart of " + id + ": " + chart.getType().getTypeName() + ", " + pane.describe());
      // Only the first four lines of each chart description are kept, plus a count of the rest.
      System.out.println("    " + firstLines(chart.describe(), 4));
    }
    System.out.println("== Live updates and interpolated tail on /demo/OutsideTemp (today)");
    BHistoryChart view = open(new BHistoryChart(), "history:/demo/OutsideTemp");
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.TODAY);
    // Live updates and the interpolated tail are switched on before the 21.5 append, so the
    // description read after sync includes it.
    toggle(view, "Live Updates").click();
    toggle(view, "Interpolate Tail").click();
    HistoryViewsHelper.append("/demo/OutsideTemp", 21.5);
    HistorySourceSubscriber.sync();
    String d = view.getChartPane().getCharts()[0].describe();
    String[] lines = d.split("\n");
    // Prints the description's first line and its last two, with "..." between.
    System.out.println("    " + lines[0] + "\n    ...\n    " + lines[lines.length - 2] + "\n    " + lines[lines.length - 1]);
    // Only Live Updates is switched back off; Interpolate Tail stays on for this view.
    toggle(view, "Live Updates").click();

    System.out.println("== Chart of /demo/Note (string values)");
    // SHOWN is cleared so BDialog.last() reports only a dialog raised while opening the string
    // chart, or null if none.
    BDialog.SHOWN.clear();
    BHistoryChart note = open(new BHistoryChart(), "history:/demo/Note");
    System.out.println("    charts: " + note.getChartPane().getCharts().length + ", dialog: " + BDialog.last());
  }

  static String firstLines(String s, int n)
  {
    // Joins the first n lines with an indent between them and, when more exist, appends how many
    // were left out: 10 lines with n = 4 give four lines and "... 6 more".
    String[] l = s.split("\n");
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < Math.min(n, l.length); i++) sb.append(i == 0 ? "" : "\n    ").append(l[i]);
    return sb.append(l.length > n ? "\n    ... " + (l.length - n) + " more" : "").toString();
  }

  static void editor() throws Exception
  {
    System.out.println("== History editor on /demo/OutsideTemp");
    BHistoryEditor view = open(new BHistoryEditor(), "history:/demo/OutsideTemp");
    BTable t = table(view);
    // Row 30 is read because hour 30 holds the 80.0 outlier written in startStation; column 3
    // holds the value.
    System.out.println("  " + t.getModel().getRowCount() + " records; row 30: " + t.getCellText(30, 0) + " | " + t.getCellText(30, 3));

    // The hook enables outlier detection at 3 standard deviations; every other value lies within 5
    // of 20, so 80.0 is the one far outside.
    BDialog.USER = d -> {
      if (d.getContent() instanceof BOutlierParamsFE)
      {
        ((BOutlierParamsFE)d.getContent()).getEnabledEditor().setSelected(true);
        ((BOutlierParamsFE)d.getContent()).getDeviationsEditor().setText("3");
      }
    };
    toolbarButton(view.getViewToolBar(), "Outlier Configuration").click();
    // Clicks every button labelled Select Outliers; the selection it makes is read back from the
    // table.
    for (BButton b : view.findWidgets(BButton.class)) if (b.getText().equals("Select Outliers")) b.click();
    int[] sel = t.getSelection().getRows();
    System.out.println("  outliers (3 standard deviations) selected: rows " + java.util.Arrays.toString(sel) + " = " + t.getCellText(sel[0], 3));

    // Writes 22.5 into the value field of the first record editor in the dialog, replacing the
    // selected outlier's value.
    BDialog.USER = d -> {
      if (d.getContent().findWidgets(BTrendRecordEditor.class).size() > 0)
        d.getContent().findWidgets(BTrendRecordEditor.class).get(0).getValueEditor().setText("22.5");
    };
    for (BButton b : view.findWidgets(BButton.class)) if (b.getText().equals("Edit Records")) b.click();
    // The edit is checked through the view's modified flag, before the save() at the end of the
    // job.
    System.out.println("  edited row 30: " + t.getCellText(30, 1) + " | " + t.getCellText(30, 3) + ", modified: " + view.isModified());

    // The selection is reset before each Hide so it hits just row 2, then just row 3; Unhide is
    // clicked with row 3 still selected.
    t.getSelection().deselectAll();
    t.getSelection().select(2);
    toolbarButton(view.getViewToolBar(), "Hide").click();
    t.getSelection().deselectAll();
    t.getSelection().select(3);
    toolbarButton(view.getViewToolBar(), "Hide").click();
    toolbarButton(view.getViewToolBar(), "Unhide").click();
    System.out.println("  hid row 2, hid and unhid row 3: " + t.getCellText(2, 1) + " / " + t.getCellText(3, 1));

    // For the multi-row edit the hook prints the value the dialog offers and ticks Hidden on each
    // record editor, so rows 4 to 6 are hidden through Edit Records rather than Hide.
    BDialog.USER = d -> {
      for (BTrendRecordEditor ed : d.getContent().findWidgets(BTrendRecordEditor.class))
      {
        System.out.println("  Edit Record(s) dialog shows value '" + ed.getValueEditor().getText() + "'; only Hidden is ticked");
        ed.getHiddenEditor().setSelected(true);
      }
    };
    t.getSelection().deselectAll();
    // Selects rows 4 through 6 as one range.
    t.getSelection().select(4, 6);
    for (BButton b : view.findWidgets(BButton.class)) if (b.getText().equals("Edit Records")) b.click();
    System.out.println("  rows 4-6: " + t.getCellText(4, 1) + " " + t.getCellText(4, 3) + " | " + t.getCellText(5, 1) + " " + t.getCellText(5, 3) + " | " + t.getCellText(6, 1) + " " + t.getCellText(6, 3));
    // The same hook is still installed, so editing row 0 of FanRunning runs it too; it is cleared
    // only after this click.
    BHistoryEditor fan = open(new BHistoryEditor(), "history:/demo/FanRunning");
    table(fan).getSelection().select(0);
    for (BButton b : fan.findWidgets(BButton.class)) if (b.getText().equals("Edit Records")) b.click();
    BDialog.USER = null;
    System.out.println("  /demo/FanRunning row 0: " + table(fan).getCellText(0, 1) + " " + table(fan).getCellText(0, 3) + ", last dialog: " + BDialog.last().getTitle());

    // save() is called before the records are read straight from the history at the indices
    // touched above: 2 hidden, 3 hidden then unhidden, 5 inside the edited range, 30 edited.
    view.save();
    BIHistory h = history("/demo/OutsideTemp");
    List<javax.baja.history.BHistoryRecord> recs = ((com.tridium.history.BHistory)h).getRecords();
    System.out.println("  saved; the history now holds: [2] " + show(recs.get(2)) + ", [3] " + show(recs.get(3)) + ", [5] " + show(recs.get(5)) + ", [30] " + show(recs.get(30)));
  }

  /**
   * Shows a trend record's value followed by its trend flags.
   */
  static String show(javax.baja.history.BHistoryRecord r) { BTrendRecord t = (BTrendRecord)r; return t.getValue() + " " + t.getTrendFlags(); }

  static void device() throws Exception
  {
    System.out.println("== Device histories view on the device Ahu1");
    // Opened on the device's slot ord, not a history ord; the printed table lists that device's
    // histories.
    BDeviceHistoriesView view = open(new BDeviceHistoriesView(), "station:|slot:/Drivers/Ahu1");
    System.out.println("    " + table(view).describe().replace("\n", "\n    ") + "\n  title: " + view.findWidgets(javax.baja.ui.util.BTitlePane.class).get(0).getTitle());
    BHistoryConfig cfg = new BHistoryConfig(BHistoryId.make("Ahu1", "DamperPosition"), BTypeSpec.make(BNumericTrendRecord.TYPE));
    // A history is created directly in the station database under the Ahu1 name, with no extension
    // behind it, and the same table is described again.
    BHistoryService.getStationDatabase().getConnection(null).createHistory(cfg);
    System.out.println("  after adding history /Ahu1/DamperPosition:\n    " + table(view).describe().replace("\n", "\n    "));
  }

  static void pdf(File dir) throws Exception
  {
    File table = new File(dir, "OutsideTemp-table.pdf");
    try (OutputStream out = new FileOutputStream(table))
    {
      // The table PDF uses the op's default page; try-with-resources closes the file before its
      // length is read.
      new BHistoryToTablePdf().export(new PdfOp((javax.baja.sys.BObject)history("/demo/OutsideTemp"), out));
    }
    System.out.println("== PDF of /demo/OutsideTemp as a table: " + table + " (" + table.length() + " bytes)");
    for (String id : new String[] { "OutsideTemp", "Mode" })
    {
      File chart = new File(dir, id + "-chart.pdf");
      try (OutputStream out = new FileOutputStream(chart))
      {
        // Charts use a 792 by 612 point page: 11 by 8.5 inches at 72 points per inch, landscape.
        new BHistoryToChartPdf().export(new PdfOp((javax.baja.sys.BObject)history("/demo/" + id), out, 792, 612, null));
      }
      System.out.println("== PDF of /demo/" + id + " as a chart: " + chart + " (" + chart.length() + " bytes)");
    }
  }

  static void hx() throws Exception
  {
    // A user with every permission is passed to each HxOp below.
    BUser user = new BUser();
    user.setPermissions(BPermissions.all);
    System.out.println("== Browser: BHxHistoryTable on history:/demo/FanRunning");
    HtmlWriter out = new HtmlWriter();
    // The op carries the history, its ord, empty request parameters, the user and the writer the
    // HTML goes into.
    BHxHistoryTable.INSTANCE.write(new HxOp((javax.baja.sys.BObject)history("/demo/FanRunning"), BOrd.make("history:/demo/FanRunning"), new HashMap<>(), user, out));
    String html = out.toString();
    // Cuts from the first <table> through the end of the first "</table>", whose 8 characters the
    // + 8 includes.
    String table = html.substring(html.indexOf("<table>"), html.indexOf("</table>") + 8);
    // 28 is the length of "<div class='TitlePane'><pre>", so the title text runs from there to the
    // first </pre> after that div.
    System.out.println("  title: " + html.substring(html.indexOf("<div class='TitlePane'><pre>") + 28, html.indexOf("</pre>", html.indexOf("<div class='TitlePane'>"))));
    System.out.println("    " + firstLines(table, 5) + "\n    " + table.substring(table.lastIndexOf("<tr>")));

    System.out.println("== Browser: the chart builder form on history:");
    BOrd space = BOrd.make("history:");
    out = new HtmlWriter();
    // Rendering the chart builder on the bare "history:" space lists the histories it offers.
    BHxHistoryChartBuilder.INSTANCE.write(new HxOp(space.get(), space, new HashMap<>(), user, out));
    String form = out.toString();
    // Counts "chartBuilder.add(" calls, one per offered history; the Note check prints true when
    // the string history is absent.
    System.out.println("    histories offered: " + count(form, "chartBuilder.add(") + " (string histories left out: " + !form.contains("/demo/Note") + ")");

    // These parameters mimic the form's Build post: count 2 with entries 0.* and 1.*, yesterday's
    // range, rollupInterval 21600000 ms = 6 × 3600000 ms, six hours, averaged.
    Map<String, String> post = new HashMap<>();
    post.put("event", "build");
    post.put("count", "2");
    post.put("title", "Outside and supply");
    post.put("showGrid", "true");
    post.put("timeRange.period", "yesterday");
    post.put("rollupInterval", "21600000");
    post.put("rollupAlg", "avg");
    post.put("0.id", "/demo/OutsideTemp"); post.put("0.color", "#0000ff"); post.put("0.type", "chart:LineChart");
    post.put("1.id", "/Ahu1/SupplyTemp"); post.put("1.color", "#ff0000"); post.put("1.type", "chart:LineChart");
    HxOp op = new HxOp(space.get(), space, post, user, new HtmlWriter());
    // process handles the posted event; its result is read from the op's redirect, and the writer
    // given here is not read.
    BHxHistoryChartBuilder.INSTANCE.process(op);
    System.out.println("  Build (6 hour average, yesterday) redirects to: " + op.getRedirect());

    // The redirect has the form "/ord?<ord>", so stripping the 5-character prefix gives the
    // chart's ord, which is resolved and rendered like the form above.
    BOrd chartOrd = BOrd.make(op.getRedirect().substring("/ord?".length()));
    out = new HtmlWriter();
    BHxHistoryChartBuilder.INSTANCE.write(new HxOp(chartOrd.get(), chartOrd, new HashMap<>(), user, out));
    System.out.println("    " + out.toString().trim().replace("\n", "\n    "));
  }

  /**
   * Steps one character past each hit, so overlapping matches count: "aa" in "aaa" counts 2.
   */
  static int count(String s, String part) { int n = 0; for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) n++; return n; }

  /** A device of the demo station. */
  public static class BDemoDevice
    extends BDevice
  {
    /**
     * The device reports the base device network type and a ping that does nothing.
     */
    public Type getNetworkType() { return BDeviceNetwork.TYPE; }
    public void doPing() { }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDemoDevice.class);
  }

  static class HistoryViewsHelper
  {
    /**
     * Appends one numeric record stamped now with ok status through a fresh connection; the chart
     * job uses it to feed its live view.
     */
    static void append(String id, double v)
    {
      BIHistory h = history(id);
      BHistoryService.getStationDatabase().getConnection(null).append(h, rec(new BNumericTrendRecord(), BAbsTime.now(), BDouble.make(v)));
    }
  }
}
