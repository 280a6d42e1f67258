// Stand-in for Niagara's javax.baja.history.BTrendRecord: a record of a point's value, with trend flags and status.
package javax.baja.history;

import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BTrendRecord
  extends BHistoryRecord
{
  public static final Property trendFlags = newProperty(0, BTrendFlags.DEFAULT, null);
  public static final Property status = newProperty(0, BStatus.ok, null);

  public BTrendFlags getTrendFlags() { return (BTrendFlags)get(trendFlags); }
  public void setTrendFlags(BTrendFlags v) { set(trendFlags, v); }
  public BStatus getStatus() { return (BStatus)get(status); }
  public void setStatus(BStatus v) { set(status, v); }

  /** The property holding the value ("value"). */
  public Property getValueProperty() { return getProperty("value"); }
  public BValue getValue() { return get(getValueProperty()); }

  /** Sets the timestamp, value and status; returns this. */
  public BTrendRecord set(BAbsTime t, BValue value, BStatus s)
  {
    setTimestamp(t); set(getValueProperty(), value); setStatus(s == null ? BStatus.ok : s);
    return this;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendRecord.class);
}
