// Stand-in for Niagara's javax.baja.chart.SimpleChartModel: the list of series a chart draws.
package javax.baja.chart;

import java.util.ArrayList;
import java.util.List;

public class SimpleChartModel
{
  public void add(ChartSpec spec) { specs.add(spec); }
  public int size() { return specs.size(); }
  public ChartSpec get(int i) { return specs.get(i); }
  private final List<ChartSpec> specs = new ArrayList<>();
}
