package com.tridium.history.pdf;

import com.tridium.history.ui.BHistoryChart;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BIHistory;
import javax.baja.history.ext.BHistoryExt;
import javax.baja.naming.BOrd;
import javax.baja.pdf.PdfOp;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  Renders a history, or the history of a history extension,
 *  as a chart in a PDF.
 */
public class BHistoryToChartPdf
  extends BAbstractHistoryChartToPdf
{

////////////////////////////////////////////////////////////////
// BObject
////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

  /**
   * Registers this class with the type system; getType returns it.
   */
  public final static Type TYPE = Sys.loadType(BHistoryToChartPdf.class);

////////////////////////////////////////////////////////////////
// Chart
////////////////////////////////////////////////////////////////
  
  /**
   * Return the chart widget to render the PDF from,
   * or null if the target is not a history.
   */
  @Override
  protected BHistoryChart getHistoryChart(PdfOp op)
  {
    BObject obj = op.get();
    BIHistory history = null;
    if (obj instanceof BIHistory) {
      history = (BIHistory)obj;
    }
    else if (obj instanceof BHistoryExt) {
      BHistoryExt ext = (BHistoryExt)obj;
      // Lease the extension before reading its history config below.
      ext.lease(1);
      
      BHistoryConfig cfg = ext.getHistoryConfig();
      BHistoryId id = cfg.getId();
      BOrd base = ext.getAbsoluteOrd();
      // The history ord is resolved under the extension's absolute ord, with the id appended to a
      // "history: " query.
      BOrd ord = BOrd.make(base, "history: " + id);
      // If the resolved object is not a BIHistory, the cast throws.
      history = (BIHistory)ord.resolve().get();
    }
    
    // Any target other than a history or history extension ends here.
    if (history == null) {
      return null;
    }
    
    BHistoryChart chart = new BHistoryChart();
    // Each call builds a new chart, loaded with the op as context and the syncHistoryLoad facet
    // set true.
    chart.loadValue((BObject)history,
        new BasicContext(op, BFacets.make("syncHistoryLoad", true)));
    return chart;
  }

}
