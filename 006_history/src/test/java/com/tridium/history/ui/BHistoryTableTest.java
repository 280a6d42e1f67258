/*
 * Checks the history table view on demo histories. It covers the time range, delta mode and the
 * value filter, and the default range when there are many records. It also covers the record
 * dialog after sorting, and live updates on a history extension, including after the view is
 * switched away and reopened. Filter dialogs are answered through BDialog.USER, which tearDown
 * clears.
 */
package com.tridium.history.ui;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import com.tridium.bql.filter.BFilterSet;
import com.tridium.bql.filter.BNumericFilter;
import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.workbench.bql.filter.BFilterSetDialog;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.ui.BDialog;
import javax.baja.ui.table.BTable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class BHistoryTableTest
{
  @Before public void setUp() { startStation(); }
  @After public void tearDown() { BDialog.USER = null; }

  @Test
  public void rangeDeltaAndFilter()
  {
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/Temp");
    assertEquals("default range: all records", 72, view.getTableModel().getRowCount());
    // Hours 24 to 48 with the end excluded give 24 rows; the first row is hour 24, with value
    // 20.0.
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(time(24), time(48)));
    assertEquals(24, view.getTableModel().getRowCount());
    assertEquals("20.0", table(view).getCellText(0, 3));

    toggle(view, "Delta").click();
    assertTrue(view.isDelta());
    // In delta mode a row shows its change from the previous record: 20.0 at hour 24 minus 25 at
    // hour 23 gives -5.0.
    assertEquals("change since hour 23 (25)", "-5.0", table(view).getCellText(0, 3));
    // Delta is toggled off again so the filter count below uses raw values.
    toggle(view, "Delta").click();

    // The hook makes the "value" filter active with a minimum of 25, which keeps the rows at 25
    // and the 80.0 outlier.
    BDialog.USER = d -> {
      BFilterSet set = ((BFilterSetDialog)d.getContent()).getFilterSet();
      set.getEntry("value").setActive(true);
      ((BNumericFilter)set.getEntry("value").getFilter()).setMin(25);
    };
    button(view.getViewToolBar(), "Filter").click();
    assertEquals("hours with 25, and the outlier", 5, view.getTableModel().getRowCount());
  }

  @Test
  public void manyRecordsOpenOnTheLastDay() throws Exception
  {
    javax.baja.history.BIHistory h = history("/demo/Temp");
    for (int i = 0; i < 500; i++)
      ((com.tridium.history.BHistory)h).append(new javax.baja.history.BNumericTrendRecord().set(time(72).add(javax.baja.sys.BRelTime.makeMinutes(i)), BDouble.make(i), BStatus.ok));
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/Temp");
    // With this many records, the default range starts at hour 72, the last record's day. So only
    // the 500 new rows show, not the 72 earlier ones.
    assertEquals("from the last record's day (8 Jan 2026)", time(72).getMillis(), view.getRange().getStartTime(BAbsTime.now()).getMillis());
    assertEquals(500, view.getTableModel().getRowCount());
  }

  @Test
  public void recordDialogShowsTheRowClickedAfterSorting()
  {
    BHistoryTable view = open(new BHistoryTable(), "history:/demo/Temp");
    BTable t = table(view);
    // Sorting column 3, the value column, descending puts the 80.0 record in row 0. The dialog
    // must map the sorted row back to that record rather than the first record in the history.
    t.sortByColumn(3, false);
    t.getController().click(0, 0, 2);
    assertEquals("History Record", BDialog.last().getTitle());
    assertTrue(BDialog.last().getText(), BDialog.last().getText().contains("80.0"));
  }

  @Test
  public void liveUpdatesOnAHistoryExtension()
  {
    // The view is opened on the extension's ord rather than a history ord.
    BHistoryTable view = open(new BHistoryTable(), ext.getAbsoluteOrd().toString());
    assertEquals(72, view.getTableModel().getRowCount());
    toggle(view, "Live Updates").click();
    ext.record(BAbsTime.now(), BDouble.make(99), BStatus.ok);
    HistorySourceSubscriber.sync();
    assertEquals(73, view.getTableModel().getRowCount());
    // Row 72 is the new record, appended after the 72 existing ones.
    assertEquals("99.0", table(view).getCellText(72, 3));
  }

  @Test
  public void liveUpdatesGoOnAfterSwitchingBackToTheView()
  {
    BHistoryTable view = open(new BHistoryTable(), "history:/Ahu1/Supply");
    toggle(view, "Live Updates").click();
    view.deactivated();
    view.activated();
    ext.record(BAbsTime.now(), BDouble.make(99), BStatus.ok);
    HistorySourceSubscriber.sync();
    assertEquals(73, view.getTableModel().getRowCount());
    // The second view is opened with no toggle click. Its growth to 74 rows (72, then 99 and 98)
    // shows that it starts with live updates on.
    BHistoryTable reopened = open(new BHistoryTable(), "history:/Ahu1/Supply");
    ext.record(BAbsTime.now().add(javax.baja.sys.BRelTime.makeMinutes(1)), BDouble.make(98), BStatus.ok);
    HistorySourceSubscriber.sync();
    assertEquals("reopened with live updates on", 74, reopened.getTableModel().getRowCount());
  }
}
