package com.tridium.history.hx;

import javax.baja.hx.HxOp;
import javax.baja.hx.px.BHxPxWidget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Hx widget of the history chart. While a page shows a live history,
 * the page polls for updates.
 */
public abstract class BHxHistoryChart
  extends BHxPxWidget
{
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
}
