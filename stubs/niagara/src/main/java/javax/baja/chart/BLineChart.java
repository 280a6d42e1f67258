// Stand-in for Niagara's javax.baja.chart.BLineChart: a line chart of numeric series.
package javax.baja.chart;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLineChart
  extends BChart
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLineChart.class);
}
