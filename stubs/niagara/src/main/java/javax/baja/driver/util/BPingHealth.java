// Stand-in for Niagara's ping health of a network or device: down flag, last ok and fail times, last fail cause.
package javax.baja.driver.util;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPingHealth
  extends BStruct
{
  public static final Property down = newProperty(0, false, null);
  public static final Property lastOkTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastFailTime = newProperty(0, BAbsTime.NULL, null);
  public static final Property lastFailCause = newProperty(0, "", null);

  public boolean getDown() { return getBoolean(down); }

  public void ok() { setBoolean(down, false); set(lastOkTime, BAbsTime.now()); }
  public void fail(String cause) { setBoolean(down, true); set(lastFailTime, BAbsTime.now()); setString(lastFailCause, cause == null ? "" : cause); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPingHealth.class);
}
