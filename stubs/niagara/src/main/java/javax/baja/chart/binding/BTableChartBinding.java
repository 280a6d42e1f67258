// Stand-in for Niagara's javax.baja.chart.binding.BTableChartBinding: binds a chart to a table that an ord resolves to (x and y columns, brush).
package javax.baja.chart.binding;

import javax.baja.chart.BAbsTimeAxis;
import javax.baja.chart.BAxis;
import javax.baja.chart.BDiscreteAxis;
import javax.baja.chart.BNumericAxis;
import javax.baja.chart.ChartSpec;
import javax.baja.chart.TableSeries;
import javax.baja.collection.BITable;
import javax.baja.gx.BBrush;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BTableChartBinding
  extends BComponent
{
  public static final Property ord = newProperty(0, BOrd.NULL, null);
  public static final Property xColumn = newProperty(0, BColumnIdentifier.makeTableColumn("timestamp"), null);
  public static final Property yColumn = newProperty(0, BColumnIdentifier.DEFAULT, null);
  public static final Property brush = newProperty(0, BBrush.DEFAULT, null);

  public BOrd getOrd() { return (BOrd)get(ord); }
  public void setOrd(BOrd v) { set(ord, v); }
  public BColumnIdentifier getXColumn() { return (BColumnIdentifier)get(xColumn); }
  public void setXColumn(BColumnIdentifier v) { set(xColumn, v); }
  public BColumnIdentifier getYColumn() { return (BColumnIdentifier)get(yColumn); }
  public void setYColumn(BColumnIdentifier v) { set(yColumn, v); }
  public void setBrush(BBrush v) { set(brush, v); }
  public void setXAxis(BDiscreteAxisSpec spec) { if (get("xAxis") == null) add("xAxis", spec); else set("xAxis", spec); }

  /** Resolves the ord and makes the series (time or discrete x axis). */
  public ChartSpec makeSpec()
  {
    BITable<?> t = (BITable<?>)getOrd().get();
    TableSeries s = new TableSeries(getOrd().toString(), t, getXColumn().getColumnName(), getYColumn().getColumnName());
    BValue xa = get("xAxis");
    BAxis x = xa instanceof BDiscreteAxisSpec ? new BDiscreteAxis() : new BAbsTimeAxis();
    return new ChartSpec(s, x, new BNumericAxis());
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTableChartBinding.class);
}
