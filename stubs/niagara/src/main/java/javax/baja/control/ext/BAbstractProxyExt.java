// Stand-in for Niagara's javax.baja.control.ext.BAbstractProxyExt: the extension of a control point that supplies its value.
package javax.baja.control.ext;

import javax.baja.control.BControlPoint;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractProxyExt
  extends BComponent
{
  /** The point this extension sits on, or null. */
  public BControlPoint getParentPoint() { return getParent() instanceof BControlPoint ? (BControlPoint)getParent() : null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbstractProxyExt.class);
}
