// Stand-in for Niagara's javax.baja.chart.BChart: a chart widget; its series come from its model or from the table bindings it holds.
package javax.baja.chart;

import javax.baja.chart.binding.BTableChartBinding;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public abstract class BChart
  extends BWidget
{
  public void setModel(SimpleChartModel model) { this.model = model; }

  /** The model set on this chart, or one made from its table bindings (each resolved now). */
  public SimpleChartModel getModel()
  {
    if (model != null) return model;
    SimpleChartModel m = new SimpleChartModel();
    for (BTableChartBinding b : getChildren(BTableChartBinding.class)) m.add(b.makeSpec());
    return m;
  }

  /** Each series: its name, point count and points as "x = y". */
  public String describe()
  {
    StringBuilder sb = new StringBuilder();
    SimpleChartModel m = getModel();
    for (int i = 0; i < m.size(); i++)
    {
      ChartSpec spec = m.get(i);
      java.util.List<javax.baja.sys.BIObject[]> pts = spec.getSeries().getPoints();
      sb.append(sb.length() == 0 ? "" : "\n").append("series ").append(spec.getSeries().getName()).append(" (").append(spec.getYAxis().getType().getTypeName())
        .append(spec.getSeries().getInterpolateTail() ? ", interpolated tail" : "").append("): ").append(pts.size()).append(" points");
      for (javax.baja.sys.BIObject[] p : pts) sb.append("\n  ").append(spec.getXAxis().format(p[0])).append(" = ").append(spec.getYAxis().format(p[1]));
    }
    return sb.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BChart.class);
  private SimpleChartModel model;
}
