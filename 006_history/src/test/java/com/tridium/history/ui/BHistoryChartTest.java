/*
 * Checks how the history chart view picks a chart type by value kind. Numbers get a line chart,
 * booleans and enums a discrete line chart, and strings no chart at all, with an error dialog. It
 * also checks live updates with an interpolated tail after the view is deactivated and
 * reactivated.
 */
package com.tridium.history.ui;

import static com.tridium.history.HistoryTestSupport.*;
import static org.junit.Assert.*;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.workbench.fieldeditors.BDynamicTimeRangeFE;

import javax.baja.chart.BChart;
import javax.baja.chart.BDiscreteAxis;
import javax.baja.chart.BDiscreteLineChart;
import javax.baja.chart.BLineChart;
import javax.baja.chart.ChartSpec;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDouble;
import javax.baja.ui.BDialog;

import org.junit.Before;
import org.junit.Test;

public class BHistoryChartTest
{
  @Before public void setUp() { startStation(); }

  @Test
  public void lineChartForNumbersDiscreteForBooleansAndEnums()
  {
    BHistoryChart temp = open(new BHistoryChart(), "history:/demo/Temp");
    BChart chart = temp.getChartPane().getCharts()[0];
    assertTrue(chart instanceof BLineChart);
    // Temp holds 72 records, and each one becomes a point.
    assertEquals(72, chart.getModel().get(0).getSeries().getPoints().size());
    assertEquals("/demo/Temp", temp.getChartPane().getHeader().getTitle());

    BHistoryChart fan = open(new BHistoryChart(), "history:/demo/Fan");
    assertTrue(fan.getChartPane().getCharts()[0] instanceof BDiscreteLineChart);
    ChartSpec mode = open(new BHistoryChart(), "history:/demo/Mode").getChartPane().getCharts()[0].getModel().get(0);
    // The enum history's discrete y axis carries 3 range entries.
    assertEquals(3, ((BDiscreteAxis)mode.getYAxis()).getRange().length);
    // Each point is a [timestamp, value] array, so index 1 is the value of the second record.
    assertEquals("heat", mode.getSeries().getPoints().get(1)[1].toString());
  }

  @Test
  public void liveUpdateWithInterpolatedTail()
  {
    BHistoryChart view = open(new BHistoryChart(), "history:/demo/Temp");
    // The range starts at hour 60 and has no end, so the 12 records from hour 60 to 71 are
    // charted.
    view.findWidgets(BDynamicTimeRangeFE.class).get(0).setRange(BDynamicTimeRange.make(time(60), BAbsTime.NULL));
    toggle(view, "Live Updates").click();
    toggle(view, "Interpolate Tail").click();
    // Deactivating and then reactivating checks that the live subscription survives switching
    // views.
    view.deactivated();
    view.activated();
    BAbsTime now = BAbsTime.now();
    ((com.tridium.history.BHistory)history("/demo/Temp")).append(new javax.baja.history.BNumericTrendRecord().set(now, BDouble.make(30), BStatus.ok));
    // sync waits for the subscriber to deliver the appended record before the points are read.
    HistorySourceSubscriber.sync();
    java.util.List<javax.baja.sys.BIObject[]> pts = view.getChartPane().getCharts()[0].getModel().get(0).getSeries().getPoints();
    assertEquals("12 records, the new one and the tail", 14, pts.size());
    // Index 12 is the new record at now, and index 13 is the interpolated tail that repeats its
    // 30.0 value.
    assertEquals(now, pts.get(12)[0]);
    assertEquals("30.0", pts.get(13)[1].toString());
  }

  @Test
  public void stringHistoryIsNotChartable()
  {
    BHistoryChart view = open(new BHistoryChart(), "history:/demo/Note");
    assertEquals(0, view.getChartPane().getCharts().length);
    // BDialog.last is the most recent dialog shown; here it reports why nothing was charted.
    assertTrue(BDialog.last().getText().contains("no chartable value"));
  }
}
