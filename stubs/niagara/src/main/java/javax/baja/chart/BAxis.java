// Stand-in for Niagara's javax.baja.chart.BAxis: an axis of a chart; formats the values it carries.
package javax.baja.chart;

import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAxis
  extends BComponent
{
  /** The text this axis shows for a value. */
  public String format(BIObject v) { return String.valueOf(v); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAxis.class);
}
