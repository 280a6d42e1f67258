// Stand-in for Niagara's javax.baja.driver.point.BProxyExt: a driver's proxy extension; readOk/readFail set its status and the parent point's out.
package javax.baja.driver.point;

import javax.baja.control.BControlPoint;
import javax.baja.control.ext.BAbstractProxyExt;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BProxyExt
  extends BAbstractProxyExt
{
  public static final Property status = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.ok, null);
  public static final Property faultCause = newProperty(Flags.READONLY | Flags.TRANSIENT, "", null);
  public static final Property enabled = newProperty(0, true, null);
  public static final Property readValue = newProperty(Flags.READONLY | Flags.TRANSIENT, BStatus.nullStatus, null);
  public static final Property lastReadTime = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);

  public BStatus getStatus() { return (BStatus)get(status); }
  public String getFaultCause() { return getString(faultCause); }
  public boolean getEnabled() { return getBoolean(enabled); }

  public abstract Type getDeviceExtType();
  public abstract BReadWriteMode getMode();
  public abstract void readSubscribed(Context cx) throws Exception;
  public abstract void readUnsubscribed(Context cx) throws Exception;
  public abstract boolean write(Context cx) throws Exception;

  /** A good read: the value goes to the parent point's out with ok status. */
  public void readOk(BStatusValue v)
  {
    set(readValue, v.newCopy());
    set(lastReadTime, BAbsTime.now());
    setString(faultCause, "", null);
    set(status, BStatus.make(getEnabled() ? 0 : BStatus.DISABLED));
    BControlPoint p = getParentPoint();
    if (p != null)
    {
      BStatusValue out = (BStatusValue)v.newCopy();
      out.setStatus(getStatus());
      p.setOut(out);
    }
  }

  /** A failed read: this extension and the parent point's out go to fault, with the cause. */
  public void readFail(String cause)
  {
    setString(faultCause, cause == null ? "" : cause, null);
    set(status, BStatus.make(BStatus.FAULT | (getEnabled() ? 0 : BStatus.DISABLED)));
    BControlPoint p = getParentPoint();
    if (p != null) p.setOutStatus(getStatus());
  }

  public void changed(Property p, Context cx)
  {
    super.changed(p, cx);
    if (p == enabled) set(status, BStatus.make(getStatus(), BStatus.DISABLED, !getEnabled()));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProxyExt.class);
}
