// Stand-in for Niagara's javax.baja.chart.BAbsTimeAxis: a time axis shown in a time zone.
package javax.baja.chart;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

public class BAbsTimeAxis
  extends BAxis
{
  public BAbsTimeAxis() { this(BTimeZone.getLocal()); }
  public BAbsTimeAxis(BTimeZone tz) { this.tz = tz; }
  public String format(BIObject v) { return v instanceof BAbsTime ? BAbsTime.make(((BAbsTime)v).getMillis(), tz).toString() : super.format(v); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTimeAxis.class);
  private final BTimeZone tz;
}
