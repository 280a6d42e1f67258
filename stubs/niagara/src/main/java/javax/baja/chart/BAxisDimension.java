// Stand-in for Niagara's javax.baja.chart.BAxisDimension: x or y.
package javax.baja.chart;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BAxisDimension
  extends BFrozenEnum
{
  public static final BAxisDimension x = new BAxisDimension(0);
  public static final BAxisDimension y = new BAxisDimension(1);
  public static final BAxisDimension DEFAULT = x;
  private BAxisDimension(int o) { super(o); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAxisDimension.class);
}
