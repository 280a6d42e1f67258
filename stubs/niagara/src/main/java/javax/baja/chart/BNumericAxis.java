// Stand-in for Niagara's javax.baja.chart.BNumericAxis: a linear numeric value axis.
package javax.baja.chart;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNumericAxis
  extends BAxis
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNumericAxis.class);
}
