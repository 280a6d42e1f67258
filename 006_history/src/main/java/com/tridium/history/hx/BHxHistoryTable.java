/*
 * Shows a history, or the history behind a history extension, as a history table in a light gray
 * bordered pane, rendered through a px view. Each of write, update and process builds its own
 * binding, table and pane from the op's target rather than sharing one instance. Targets that are
 * already widgets get no table in write or process. The process method lets the embedded view
 * handle the request first, then triggers a chart poll and defers to the superclass.
 */
package com.tridium.history.hx;

import com.tridium.history.ui.BHistoryTable;

import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.history.BIHistory;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.hx.HxOp;
import javax.baja.hx.px.BHxPxView;
import javax.baja.hx.px.BHxPxWidget;
import javax.baja.naming.OrdTarget;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.workbench.view.BWbViewBinding;

/**
 * Hx widget showing a history table for histories and history extensions.
 */
public class BHxHistoryTable
  extends BHxPxWidget
{
  /**
   * Get the static instance of the view.
   */
  public static final BHxHistoryTable INSTANCE = new BHxHistoryTable();

  /**
   * Get the type of the view.
   */
  @Override
  public Type getType() { return TYPE; }

  /*
   * Singleton constructor.
   */
  protected BHxHistoryTable() {}

  /**
  * Write the view.
  */
  @Override
  public void write(HxOp op) throws Exception
  {
    // A widget target writes nothing here; update has no such check and builds the table
    // regardless.
    if (op.get() instanceof BWidget) return;

    BWbViewBinding binding = new BWbViewBinding();
    // A target that is neither a history nor an extension leaves the binding with no ord set, yet
    // the table is still built.
    if (op.get() instanceof BIHistory)
    {
      binding.setOrd(((BIHistory)op.get()).getAbsoluteOrd());
    }
    else if (op.get() instanceof BHistoryExt)
    {
      // For an extension, the binding uses the absolute ord of the history that the extension
      // returns.
      binding.setOrd(((BHistoryExt)op.get()).getHistory().getAbsoluteOrd());
    }
    
    BHistoryTable table = new BHistoryTable();
    table.add(null, binding);
    BBorderPane pane = new BBorderPane();
    pane.setContent(table);
    pane.setFill(BBrush.makeSolid(BColor.lightGray));
    BHxPxView hxView = new BHxPxView(new BHxHistoryChartPxView(pane));
    // Write, update and process all derive the child op under the name "table", so changing it in
    // one place would give them different scopes.
    hxView.write(op.make("table", new OrdTarget(op, pane)));
  }

  /**
  * Update the view.
  */
  @Override
  public void update(HxOp op) throws Exception
  {
    BWbViewBinding binding = new BWbViewBinding();
    if (op.get() instanceof BIHistory)
    {
      binding.setOrd(((BIHistory)op.get()).getAbsoluteOrd());
    }
    else if (op.get() instanceof BHistoryExt)
    {
      binding.setOrd(((BHistoryExt)op.get()).getHistory().getAbsoluteOrd());
    }

    BHistoryTable table = new BHistoryTable();
    table.add(null, binding);
    BBorderPane pane = new BBorderPane();
    pane.setContent(table);
    pane.setFill(BBrush.makeSolid(BColor.lightGray));
    BHxPxView hxView = new BHxPxView(new BHxHistoryChartPxView(pane));
    hxView.update(op.make("table", new OrdTarget(op, pane)));
  }

  /**
  * Update the view.
  */
  public void update(int width, int height, boolean forceUpdate, HxOp op) throws Exception
  {
  }

  /**
   * Process contained hx widgets.
   */
  @Override
  public boolean process(HxOp op)
    throws Exception
  {
    if (!(op.get() instanceof BWidget))
    {
      BWbViewBinding binding = new BWbViewBinding();
      if (op.get() instanceof BIHistory)
      {
        binding.setOrd(((BIHistory)op.get()).getAbsoluteOrd());
      }
      else if (op.get() instanceof BHistoryExt)
      {
        binding.setOrd(((BHistoryExt)op.get()).getHistory().getAbsoluteOrd());
      }

      BHistoryTable table = new BHistoryTable();
      table.add(null, binding);
      BBorderPane pane = new BBorderPane();
      pane.setContent(table);
      pane.setFill(BBrush.makeSolid(BColor.lightGray));
      BHxPxView hxView = new BHxPxView(new BHxHistoryChartPxView(pane));
      // A true result means the embedded view handled the request, so the poll trigger and super
      // call are skipped.
      if (hxView.process(op.make("table", new OrdTarget(op, pane))))
      {
        return true;
      }
    }

    // Reached for widget targets and for any request the embedded view did not handle.
    BHxHistoryChart.triggerPoll(op);
    return super.process(op);
  }

  /**
   * Singleton instance of this class type.
   */
  public static final Type TYPE = Sys.loadType(BHxHistoryTable.class);
}
