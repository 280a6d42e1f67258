package com.tridium.history.hx;

import com.tridium.history.ui.BHistoryChart;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.history.BIHistory;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.hx.HxOp;
import javax.baja.hx.px.BHxPxView;
import javax.baja.hx.px.BHxPxWidget;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.workbench.view.BWbViewBinding;

/**
 * Hx widget showing a history chart for histories and history extensions.
 * While a page shows a live history, the page polls for updates.
 */
public class BHxHistoryChart
  extends BHxPxWidget
{
  public static final BHxHistoryChart INSTANCE = new BHxHistoryChart();

  protected BHxHistoryChart() {}

  public void write(HxOp op) throws Exception
  {
    if (op.get() instanceof BWidget) return;
    view(op).write(op.make("chart", new OrdTarget(op, pane)));
  }

  public void update(HxOp op) throws Exception
  {
    view(op).update(op.make("chart", new OrdTarget(op, pane)));
  }

  public boolean process(HxOp op) throws Exception
  {
    if (!(op.get() instanceof BWidget) && view(op).process(op.make("chart", new OrdTarget(op, pane))))
    {
      return true;
    }
    triggerPoll(op);
    return super.process(op);
  }

  /** The chart of the op's history (or history extension) in a px view. */
  private BHxPxView view(HxOp op)
  {
    BWbViewBinding binding = new BWbViewBinding();
    BObject target = op.get();
    if (target instanceof BIHistory)
    {
      binding.setOrd(((BIHistory)target).getAbsoluteOrd());
    }
    else if (target instanceof BHistoryExt)
    {
      binding.setOrd(((BHistoryExt)target).getHistory().getAbsoluteOrd());
    }
    BHistoryChart chart = new BHistoryChart();
    chart.add(null, binding);
    pane = new BBorderPane();
    pane.setContent(chart);
    pane.setFill(BBrush.makeSolid(BColor.lightGray));
    return new BHxPxView(new BHxHistoryChartPxView(pane));
  }

  /**
   * Asks the page to keep polling the server for updates (the history
   * views refresh on each poll while live updates are on).
   */
  public static void triggerPoll(HxOp op)
  {
    op.setPoll(true);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxHistoryChart.class);

  private BBorderPane pane;
}
