/*
 * Static fixtures for the history tests. startStation must be called first: it installs the
 * station as the process station and fills the histories. Later calls resolve those histories by
 * ord, open views in a Workbench shell, and search widget trees for tables and buttons. The
 * history extension built there is kept in the static ext, so it is shared by every test in the
 * same JVM.
 */
package com.tridium.history;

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
import javax.baja.history.HistorySpaceConnection;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BMonth;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.ui.BAbstractButton;
import javax.baja.ui.BToggleButton;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.util.BTypeSpec;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * A station with a history service and three days (5-7 Jan 2026, UTC) of hourly records in
 * /demo/Temp (numeric, an outlier of 80 at hour 30), /demo/Fan (boolean), /demo/Mode (enum),
 * /demo/Note (string), and /Ahu1/Supply recorded by the history extension of a point of device Ahu1.
 */
public final class HistoryTestSupport
{
  public static final BAbsTime START = BAbsTime.make(2026, BMonth.make(0), 5, 0, 0, 0, 0, BTimeZone.UTC);
  /**
   * Ordinals 0, 1 and 2 carry the tags off, heat and cool. The Mode history records ordinal i % 3.
   */
  public static final BEnumRange MODES = BEnumRange.make(new int[] { 0, 1, 2 }, new String[] { "off", "heat", "cool" });
  public static BHistoryExt ext;

  /**
   * The station is built, set and started before the database connection is taken and records are
   * appended. Calling it again replaces the station and creates the histories anew.
   */
  public static void startStation()
  {
    BComponent station = new BComponent();
    BComponent services = new BComponent();
    station.add("Services", services);
    services.add("HistoryService", new BHistoryService());
    BComponent drivers = new BComponent();
    station.add("Drivers", drivers);
    BTestDevice ahu = new BTestDevice();
    drivers.add("Ahu1", ahu);
    BComponent point = new BComponent();
    ahu.add("Supply", point);
    ext = new BHistoryExt();
    ext.getHistoryConfig().setId(BHistoryId.make("Ahu1", "Supply"));
    ext.getHistoryConfig().setRecordType(BTypeSpec.make(BNumericTrendRecord.TYPE));
    point.add("historyExt", ext);
    Sys.setStation(station);
    station.start();
    HistorySpaceConnection c = BHistoryService.getStationDatabase().getConnection(null);
    BIHistory temp = create(c, "Temp", BNumericTrendRecord.TYPE, BFacets.makeNumeric(1));
    BIHistory fan = create(c, "Fan", BBooleanTrendRecord.TYPE, BFacets.makeBoolean("On", "Off"));
    BIHistory mode = create(c, "Mode", BEnumTrendRecord.TYPE, BFacets.makeEnum(MODES));
    BIHistory note = create(c, "Note", BStringTrendRecord.TYPE, BFacets.NULL);
    // 72 iterations give three days of hourly records. Temp holds 20 + i % 6 (hour 7 gives 21),
    // except 80 at hour 30. Fan is true on even hours, Mode at hour 4 is heat, and the extension
    // records 50 + i % 4, so values run from 50 to 53.
    for (int i = 0; i < 72; i++)
    {
      BAbsTime t = time(i);
      c.append(temp, new BNumericTrendRecord().set(t, BDouble.make(i == 30 ? 80 : 20 + i % 6), BStatus.ok));
      c.append(fan, new BBooleanTrendRecord().set(t, BBoolean.make(i % 2 == 0), BStatus.ok));
      c.append(mode, new BEnumTrendRecord().set(t, BDynamicEnum.make(i % 3, MODES), BStatus.ok));
      c.append(note, new BStringTrendRecord().set(t, BString.make("note " + i), BStatus.ok));
      ext.record(t, BDouble.make(50 + i % 4), BStatus.ok);
    }
  }

  /** The time of the hourly record i. */
  public static BAbsTime time(int i) { return START.add(BRelTime.makeHours(i)); }

  /**
   * Creates a history under the "demo" device with the given name, so "Temp" becomes /demo/Temp.
   * It is stored in UTC with the given value facets.
   */
  static BIHistory create(HistorySpaceConnection c, String name, Type type, BFacets facets)
  {
    BHistoryConfig cfg = new BHistoryConfig(BHistoryId.make("demo", name), BTypeSpec.make(type));
    cfg.setTimeZone(BTimeZone.UTC);
    cfg.setValueFacets(facets);
    return c.createHistory(cfg);
  }

  /**
   * Resolves an id such as "/demo/Temp" through a "history:" ord.
   */
  public static BIHistory history(String id) { return (BIHistory)BOrd.make("history:" + id).get(); }

  /** Opens the view on the ord in a Workbench window. */
  public static <V extends BWbView> V open(V view, String ord)
  {
    // Each call starts a new shell and hyperlinks the given view to the ord, then returns the same
    // view.
    BWbShell shell = new BWbShell();
    shell.start();
    shell.hyperlink(view, BOrd.make(ord));
    return view;
  }

  public static BTable table(BWidget w) { return w.findWidgets(BTable.class).get(0); }

  /**
   * Toggle buttons without a command are skipped. When no label matches, an IllegalStateException
   * naming the label is thrown.
   */
  public static BToggleButton toggle(BWidget w, String label)
  {
    for (BToggleButton b : w.findWidgets(BToggleButton.class)) if (b.getCommand() != null && b.getCommand().getLabel().equals(label)) return b;
    throw new IllegalStateException(label);
  }

  /**
   * Matches the button text exactly and throws IllegalStateException naming the label when no
   * button matches.
   */
  public static BAbstractButton button(BWidget w, String label)
  {
    for (BAbstractButton b : w.findWidgets(BAbstractButton.class)) if (b.getText().equals(label)) return b;
    throw new IllegalStateException(label);
  }

  /**
   * A device with no behaviour, so a point with a history extension can sit under a driver. Ping
   * does nothing, and the network type is the plain BDeviceNetwork.
   */
  public static class BTestDevice
    extends BDevice
  {
    public Type getNetworkType() { return BDeviceNetwork.TYPE; }
    public void doPing() { }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BTestDevice.class);
  }
}
