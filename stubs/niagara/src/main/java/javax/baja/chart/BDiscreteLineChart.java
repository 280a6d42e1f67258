// Stand-in for Niagara's javax.baja.chart.BDiscreteLineChart: a step chart of discrete (boolean, enum) series.
package javax.baja.chart;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDiscreteLineChart
  extends BChart
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscreteLineChart.class);
}
