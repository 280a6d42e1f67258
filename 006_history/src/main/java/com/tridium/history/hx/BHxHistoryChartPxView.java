package com.tridium.history.hx;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.px.PxDecoder;

/**
 * The px view that the history hx views show: a widget tree, given
 * directly (a pane holding a history table or chart) or as the px
 * document the chart builder encoded.
 */
public class BHxHistoryChartPxView
  extends BWidget
{
  public static final Property content = newProperty(0, new BNullWidget(), null);

  public BHxHistoryChartPxView()
  {
  }

  /** A view of the widget tree. */
  public BHxHistoryChartPxView(BWidget root)
  {
    set(content, root);
  }

  /** A view of the widget tree that a px document describes. */
  public BHxHistoryChartPxView(String pxXml)
    throws Exception
  {
    set(content, (BWidget)new PxDecoder(pxXml).decodeDocument());
  }

  /** The root widget shown. */
  public BWidget getContent()
  {
    return (BWidget)get(content);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxHistoryChartPxView.class);
}
