package com.tridium.history.pdf;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.bql.util.BDynamicTimeRangeType;
import com.tridium.history.ui.BHistoryTable;

import javax.baja.pdf.PdfOp;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;
import javax.baja.util.Lexicon;

/**
 * Exports the history table view being shown to a PDF: the view's rows
 * as they are shown (range, delta, filter).
 */
public class BHistoryTableToPdf
  extends BAbstractHistoryTableToPdf
{
  protected BHistoryTable getHistoryTable(PdfOp op)
  {
    return op.get() instanceof BHistoryTable ? (BHistoryTable)op.get() : null;
  }

  /**
   * The header line naming a time range: "Time Range: start to end", a
   * relative range (today, last week...) resolved now, in the time zone
   * of the context ("TimeZone" facet) when it has one.
   */
  public static String getRangeStr(BDynamicTimeRange range, Context cx)
  {
    BTimeZone tz = cx != null && cx.getFacet("TimeZone") instanceof BTimeZone ? (BTimeZone)cx.getFacet("TimeZone") : BTimeZone.getLocal();
    BAbsTime now = BAbsTime.make(Clock.millis(), tz);
    BAbsTime start = range.getStartTime(now);
    BAbsTime end = range.getEndTime(now);
    String s = start.isNull() ? lex.getText("timerange.firstRecord") : BAbsTime.make(start.getMillis(), tz).toString();
    String e = end.isNull() ? lex.getText("timerange.lastRecord") : BAbsTime.make(end.getMillis(), tz).toString();
    String text = lex.getText("pdf.range", new Object[] { s, e });
    if (range.getRangeType() != BDynamicTimeRangeType.timeRange)
    {
      text += " (" + range.getRangeType().getTag() + ")";
    }
    return text;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryTableToPdf.class);

  private static final Lexicon lex = Lexicon.make("history");
}
