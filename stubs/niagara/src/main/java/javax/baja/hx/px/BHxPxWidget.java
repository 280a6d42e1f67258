// Stand-in for Niagara's javax.baja.hx.px.BHxPxWidget: the hx form of a widget: writes, updates and processes it.
package javax.baja.hx.px;

import javax.baja.hx.BHxView;
import javax.baja.hx.HxOp;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BHxPxWidget
  extends BHxView
{
  public boolean process(HxOp op) throws Exception { return super.process(op); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxPxWidget.class);
}
