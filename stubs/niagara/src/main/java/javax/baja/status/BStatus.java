// Stand-in for Niagara's javax.baja.status.BStatus: the status bits of a value (disabled, fault, down, alarm, stale, overridden, null, unacked alarm).
package javax.baja.status;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStatus
  extends BSimple
{
  /**
   * Only five bits get constants here. Alarm, overridden and unackedAlarm are reached only through
   * NAMES, where index i stands for bit 1 << i (alarm is 0x08). Niagara's BStatus also declares
   * constants and isXxx tests for those bits.
   */
  public static final int DISABLED = 0x01, FAULT = 0x02, DOWN = 0x04, STALE = 0x10, NULL = 0x40;
  private static final String[] NAMES = { "disabled", "fault", "down", "alarm", "stale", "overridden", "null", "unackedAlarm" };

  public static final BStatus ok = new BStatus(0);
  public static final BStatus nullStatus = new BStatus(NULL);
  public static final BStatus DEFAULT = ok;

  public static BStatus make(int bits) { return bits == 0 ? ok : new BStatus(bits); }
  public static BStatus make(BStatus s, int bit, boolean on) { return make(on ? s.bits | bit : s.bits & ~bit); }
  /** Decodes "ok" or names joined by ",", as toString writes them. */
  public static BStatus make(String s)
  {
    int bits = 0;
    for (String n : s.replace("{", "").replace("}", "").split(","))
      for (int i = 0; i < NAMES.length; i++) if (NAMES[i].equals(n.trim())) bits |= 1 << i;
    return make(bits);
  }
  private BStatus(int bits) { this.bits = bits; }

  public int getBits() { return bits; }
  public boolean isOk() { return bits == 0; }
  public boolean isDisabled() { return (bits & DISABLED) != 0; }
  public boolean isFault() { return (bits & FAULT) != 0; }
  public boolean isDown() { return (bits & DOWN) != 0; }
  /** A value is valid when it is not disabled, in fault, down, stale or null. */
  public boolean isValid() { return (bits & (DISABLED | FAULT | DOWN | STALE | NULL)) == 0; }

  public String toString()
  {
    if (bits == 0) return "{ok}";
    List<String> l = new ArrayList<>();
    for (int i = 0; i < NAMES.length; i++) if ((bits & (1 << i)) != 0) l.add(NAMES[i]);
    return "{" + String.join(",", l) + "}";
  }
  public String toString(Context cx) { return toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BStatus && ((BStatus)o).bits == bits; }
  public int hashCode() { return bits; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStatus.class);
  private final int bits;
}
