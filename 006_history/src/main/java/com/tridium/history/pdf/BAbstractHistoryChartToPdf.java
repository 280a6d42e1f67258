/*
 * Renders only the first chart of a history chart pane onto one PDF page. Each series in that
 * chart is scaled into a fixed frame in the upper half of the page. Subclasses supply the chart
 * view, and export performs the scaling, step-line building and labelling. The time range text
 * comes from BHistoryTableToPdf.getRangeStr, so both exporters label ranges alike.
 */
package com.tridium.history.pdf;

import java.util.List;

import com.tridium.history.ui.BHistoryChart;
import com.tridium.pdf.BPdfExporter;
import com.tridium.pdf.PdfDocument;

import javax.baja.chart.BChart;
import javax.baja.chart.BChartPane;
import javax.baja.chart.BDiscreteAxis;
import javax.baja.chart.ChartSpec;
import javax.baja.chart.SimpleChartModel;
import javax.baja.pdf.PdfOp;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnum;
import javax.baja.sys.BIObject;
import javax.baja.sys.BINumeric;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;

/**
 * Draws the chart of a history chart view into a PDF page: the title and
 * time range, a framed plot with the value scale (or the discrete states)
 * on the left and the first and last times below, and each series as a
 * line (a step line for discrete values).
 */
public abstract class BAbstractHistoryChartToPdf
  extends BPdfExporter
{
  /** The chart view to draw, or null when the target is not a history. */
  protected abstract BHistoryChart getHistoryChart(PdfOp op);

  public void export(PdfOp op)
    throws Exception
  {
    BHistoryChart chart = getHistoryChart(op);
    if (chart == null)
    {
      // A null chart means the target is not a history, so export throws instead of writing an
      // empty page.
      throw new IllegalArgumentException("Not a history: " + op.get());
    }
    BChartPane pane = chart.getChartPane();
    BChart[] charts = pane.getCharts();
    if (charts.length == 0)
    {
      // With no charts, the text of the most recent dialog, if any, becomes the error message,
      // since it likely explains why nothing was charted.
      BDialog last = BDialog.last();
      throw new IllegalStateException(last != null ? last.getText() : "Nothing to chart");
    }
    PdfDocument doc = new PdfDocument(op.getWidth(), op.getHeight());
    double w = op.getWidth(), h = op.getHeight();
    // The plot frame leaves 90 points on the left for value labels and 40 on the right. It runs
    // from 110 below the top edge down to 20 below mid-page, leaving room under it for time labels
    // and series lines.
    double left = 90, right = w - 40, top = h - 110, bottom = h / 2 - 20;
    doc.text(40, h - 50, 14, true, pane.getHeader().getTitle());
    doc.text(40, h - 68, 9, false, BHistoryTableToPdf.getRangeStr(chart.getRange(), op));
    doc.lineWidth(0.5);
    doc.rect(left, bottom, right - left, top - bottom, false);

    // Only the first chart's model is drawn; each of its series is scaled on its own.
    SimpleChartModel model = charts[0].getModel();
    for (int s = 0; s < model.size(); s++)
    {
      ChartSpec spec = model.get(s);
      List<BIObject[]> pts = spec.getSeries().getPoints();
      // Empty series are skipped, so they get no line, labels or legend entry.
      if (pts.isEmpty()) continue;
      boolean discrete = spec.getYAxis() instanceof BDiscreteAxis;
      // The time span is taken from the first and last points only, which assumes the series lists
      // points in time order.
      double xmin = millis(pts.get(0)[0]), xmax = millis(pts.get(pts.size() - 1)[0]);
      double ymin = Double.MAX_VALUE, ymax = -Double.MAX_VALUE;
      for (BIObject[] p : pts)
      {
        double y = y(spec, p[1]);
        ymin = Math.min(ymin, y);
        ymax = Math.max(ymax, y);
      }
      if (discrete)
      {
        // Discrete axes use a fixed scale of state indexes, from 0 to the number of states minus
        // 1, with at least 1 so that a one-state axis still has a span.
        ymin = 0;
        ymax = Math.max(1, ((BDiscreteAxis)spec.getYAxis()).getRange().length - 1);
      }
      // Widens flat data so the divisions below never divide by zero: all values 5 give a scale of
      // 4 to 6, and a single point gets a one-millisecond time span.
      if (ymax == ymin) { ymax += 1; ymin -= 1; }
      if (xmax == xmin) xmax += 1;
      // Discrete series need room for 4 numbers per point, because each point after the first adds
      // a corner.
      double[] xy = new double[pts.size() * (discrete ? 4 : 2)];
      int n = 0;
      for (int i = 0; i < pts.size(); i++)
      {
        double px = left + (millis(pts.get(i)[0]) - xmin) / (xmax - xmin) * (right - left);
        double py = bottom + (y(spec, pts.get(i)[1]) - ymin) / (ymax - ymin) * (top - bottom);
        // Makes a step: the corner keeps the previous y at the new x, so a move from state 0 at t1
        // to state 2 at t2 draws flat to t2, then vertical.
        if (discrete && i > 0) { double prevY = xy[n - 1]; xy[n++] = px; xy[n++] = prevY; }
        xy[n++] = px;
        xy[n++] = py;
      }
      // Trims the unused tail, since non-discrete series and the first discrete point fill fewer
      // slots than reserved.
      double[] line = java.util.Arrays.copyOf(xy, n);
      // Series colours cycle through the three entries of COLORS by series index.
      doc.color(COLORS[s % COLORS.length][0], COLORS[s % COLORS.length][1], COLORS[s % COLORS.length][2]);
      doc.lineWidth(1.2);
      doc.polyline(line);
      doc.color(0, 0, 0);
      if (discrete)
      {
        BIObject[] range = ((BDiscreteAxis)spec.getYAxis()).getRange();
        for (int i = 0; i < range.length; i++)
        {
          // Each state's tag is placed at the height of its index on the 0-based discrete scale.
          doc.text(40, bottom + (i - ymin) / (ymax - ymin) * (top - bottom) - 3, 8, false, tag(range[i]));
        }
      }
      else
      {
        // Numeric series are labelled at the bottom, top and middle of the frame with their min,
        // max and midpoint.
        doc.text(40, bottom - 3, 8, false, fmt(ymin));
        doc.text(40, top - 3, 8, false, fmt(ymax));
        doc.text(40, (top + bottom) / 2 - 3, 8, false, fmt((ymin + ymax) / 2));
      }
      doc.text(left, bottom - 14, 8, false, spec.getXAxis().format(pts.get(0)[0]));
      String last = spec.getXAxis().format(pts.get(pts.size() - 1)[0]);
      // The last time label is right-aligned to the frame by subtracting its measured width.
      doc.text(right - PdfDocument.textWidth(last, 8), bottom - 14, 8, false, last);
      // One legend line per series, each 12 points lower than the one before, giving its point
      // count and whether the tail is interpolated.
      doc.text(left, bottom - 32 - 12 * s, 9, false, "Series " + (s + 1) + ": " + pts.size() + " points" + (spec.getSeries().getInterpolateTail() ? ", interpolated tail" : ""));
    }
    doc.write(op.getOutputStream());
  }

  /**
   * Non-time x values map to 0.
   */
  private static double millis(BIObject o)
  {
    return o instanceof BAbsTime ? ((BAbsTime)o).getMillis() : 0;
  }

  /**
   * Discrete axes use the value's index in the axis range. Otherwise numbers use their numeric
   * value and enums their ordinal, and anything else maps to 0.
   */
  private static double y(ChartSpec spec, BIObject v)
  {
    if (spec.getYAxis() instanceof BDiscreteAxis) return ((BDiscreteAxis)spec.getYAxis()).indexOf(v);
    if (v instanceof BINumeric) return ((BINumeric)v).getNumeric();
    if (v instanceof BEnum) return ((BEnum)v).getOrdinal();
    return 0;
  }

  private static String tag(BIObject o)
  {
    return o instanceof BEnum ? ((BEnum)o).getTag() : String.valueOf(o);
  }

  private static String fmt(double d)
  {
    // ROOT locale keeps the decimal point a dot whatever the default locale.
    return String.format(java.util.Locale.ROOT, "%.2f", d);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractHistoryChartToPdf.class);

  private static final double[][] COLORS = { { 0.1, 0.3, 0.8 }, { 0.8, 0.2, 0.1 }, { 0.1, 0.6, 0.2 } };
}
