// Stand-in for Niagara's javax.baja.chart.binding.BDiscreteAxisSpec: asks for a discrete axis (one slot per row) on a binding.
package javax.baja.chart.binding;

import javax.baja.sys.BStruct;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDiscreteAxisSpec
  extends BStruct
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDiscreteAxisSpec.class);
}
