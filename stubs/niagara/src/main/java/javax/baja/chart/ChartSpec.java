// Stand-in for Niagara's javax.baja.chart.ChartSpec: one series with its x and y axes.
package javax.baja.chart;

public class ChartSpec
{
  public ChartSpec(TableSeries series, BAxis xAxis, BAxis yAxis) { this.series = series; this.xAxis = xAxis; this.yAxis = yAxis; }
  public TableSeries getSeries() { return series; }
  public BAxis getXAxis() { return xAxis; }
  public BAxis getYAxis() { return yAxis; }
  private final TableSeries series;
  private final BAxis xAxis, yAxis;
}
