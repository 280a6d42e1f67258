// Stand-in for Niagara's com.tridium.hx.fieldeditors.BHxDynamicTimeRangeFE: the web editor of a time range: a period select and start/end fields; save reads them back (null when "auto").
package com.tridium.hx.fieldeditors;

import java.time.LocalDate;

import com.tridium.bql.util.BDynamicTimeRange;
import com.tridium.bql.util.BDynamicTimeRangeType;

import javax.baja.hx.HxOp;
import javax.baja.hx.px.BHxPxWidget;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BMonth;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHxDynamicTimeRangeFE
  extends BHxPxWidget
{
  public static final BHxDynamicTimeRangeFE INSTANCE = new BHxDynamicTimeRangeFE();
  protected BHxDynamicTimeRangeFE() { }

  public void write(HxOp op) throws Exception
  {
    HtmlWriter out = op.getHtmlWriter();
    BEnumRange range = BDynamicTimeRangeType.today.getRange();
    out.w("<select name='").w(op.scope("period")).w("'><option value='auto'>auto</option>");
    for (int o : range.getOrdinals()) out.w("<option value='").w(range.getTag(o)).w("'>").w(range.getTag(o)).w("</option>");
    out.w("</select> <input name='").w(op.scope("start")).w("' type='text'/> <input name='").w(op.scope("end")).w("' type='text'/>");
  }

  /** The range the form holds: a period, or start/end dates (yyyy-mm-dd) or times (ISO); null for "auto". */
  public BObject save(HxOp op) throws Exception
  {
    String period = op.getFormValue("period");
    if (period == null || period.equals("auto")) return null;
    if (!period.equals("timeRange")) return BDynamicTimeRange.make(BDynamicTimeRangeType.make(period));
    return BDynamicTimeRange.make(time(op.getFormValue("start")), time(op.getFormValue("end")));
  }

  private static BAbsTime time(String s)
  {
    if (s == null || s.trim().isEmpty()) return BAbsTime.NULL;
    if (s.trim().length() == 10) { LocalDate d = LocalDate.parse(s.trim()); return BAbsTime.make(d.getYear(), BMonth.make(d.getMonthValue() - 1), d.getDayOfMonth()); }
    return BAbsTime.make(s.trim());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxDynamicTimeRangeFE.class);
}
