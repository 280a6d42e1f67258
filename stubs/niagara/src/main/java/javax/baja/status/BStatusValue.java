// Stand-in for Niagara's javax.baja.status.BStatusValue: a value with its status.
package javax.baja.status;

import javax.baja.sys.BStruct;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BStatusValue
  extends BStruct
{
  public static final Property status = newProperty(0, BStatus.ok, null);
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v, null); }

  public abstract BValue getValueValue();
  public abstract void setValueValue(BValue v);

  public String toString(Context cx) { BStatus s = getStatus(); return getValueValue().toString(cx) + (s.isOk() ? "" : " " + s); }
  public String toString() { return toString(null); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatusValue.class);
}
