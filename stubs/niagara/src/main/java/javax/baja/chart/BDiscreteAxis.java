// Stand-in for Niagara's javax.baja.chart.BDiscreteAxis: an axis of discrete values (enum or boolean states), in the order given.
package javax.baja.chart;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDiscreteAxis
  extends BAxis
{
  public void setRange(BIObject[] range) { this.range = range == null ? new BIObject[0] : range.clone(); }
  public BIObject[] getRange() { return range.clone(); }

  /** Position of a value on this axis (its index in the range), -1 if absent. */
  public int indexOf(BIObject v)
  {
    for (int i = 0; i < range.length; i++) if (range[i].equals(v) || String.valueOf(range[i]).equals(String.valueOf(v))) return i;
    return -1;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscreteAxis.class);
  private BIObject[] range = new BIObject[0];
}
