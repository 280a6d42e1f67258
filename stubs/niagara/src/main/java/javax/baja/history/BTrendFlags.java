// Stand-in for Niagara's javax.baja.history.BTrendFlags: flag bits of a trend record (start, out of order, hidden, modified, interpolated).
package javax.baja.history;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTrendFlags
  extends BSimple
{
  /**
   * Only two bit constants are named here; Niagara's class also names start, outOfOrder and
   * interpolated.
   */
  public static final int HIDDEN = 0x04, MODIFIED = 0x08;
  private static final String[] NAMES = { "start", "outOfOrder", "hidden", "modified", "interpolated" };
  public static final BTrendFlags DEFAULT = new BTrendFlags(0);

  public static BTrendFlags make(int bits) { return bits == 0 ? DEFAULT : new BTrendFlags(bits); }
  public static BTrendFlags make(BTrendFlags f, int bits, boolean on) { return make(on ? f.bits | bits : f.bits & ~bits); }
  private BTrendFlags(int bits) { this.bits = bits; }

  public int getBits() { return bits; }
  /** True when every bit of the mask is set. */
  public boolean getBit(int mask) { return (bits & mask) == mask; }
  public boolean isHidden() { return getBit(HIDDEN); }

  public String toString()
  {
    List<String> l = new ArrayList<>();
    for (int i = 0; i < NAMES.length; i++) if ((bits & (1 << i)) != 0) l.add(NAMES[i]);
    return "{" + String.join(",", l) + "}";
  }
  public String encodeToString() { return String.valueOf(bits); }
  public BObject decodeFromString(String s) { return make(Integer.parseInt(s.trim())); }
  public boolean equals(Object o) { return o instanceof BTrendFlags && ((BTrendFlags)o).bits == bits; }
  public int hashCode() { return bits; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTrendFlags.class);
  private final int bits;
}
