// Stand-in for Niagara's javax.baja.control.BControlPoint: a point with an out value (value and status), facets and a proxy extension that feeds it.
package javax.baja.control;

import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.control.ext.BNullProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BControlPoint
  extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BNullProxyExt(), null);

  public BAbstractProxyExt getProxyExt() { return (BAbstractProxyExt)get(proxyExt); }
  public void setProxyExt(BAbstractProxyExt v) { set(proxyExt, v, null); }

  public abstract Property getOutProperty();
  public BStatusValue getOutStatusValue() { return (BStatusValue)get(getOutProperty()); }
  public BStatus getStatus() { return getOutStatusValue().getStatus(); }

  /** Sets the out value and status from what the proxy extension read. */
  public void setOut(BStatusValue v)
  {
    BStatusValue out = (BStatusValue)getOutStatusValue().newCopy();
    if (v.getValueValue() != null) out.setValueValue(v.getValueValue());
    out.setStatus(v.getStatus());
    set(getOutProperty(), out, null);
  }

  /** Only the status of the out value changes. */
  public void setOutStatus(BStatus s)
  {
    BStatusValue out = (BStatusValue)getOutStatusValue().newCopy();
    out.setStatus(s);
    set(getOutProperty(), out, null);
  }

  /** A subscribed point subscribes its proxy extension, which starts polling. */
  public void subscribed() { getProxyExt().subscribe(); }
  public void unsubscribed() { getProxyExt().unsubscribe(); }

  public String toString(Context cx) { return getOutStatusValue().toString(cx); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BControlPoint.class);
}
