// Stand-in for Niagara's javax.baja.history.BHistoryId: a history's id, "/deviceName/historyName".
package javax.baja.history;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHistoryId
  extends BSimple
{
  public static final BHistoryId NULL = new BHistoryId("", "");
  public static final BHistoryId DEFAULT = NULL;

  public static BHistoryId make(String deviceName, String historyName) { return new BHistoryId(deviceName, historyName); }
  /** Parses "/device/history". */
  public static BHistoryId make(String s)
  {
    s = s.trim();
    if (s.isEmpty() || s.equals("null")) return NULL;
    String[] p = (s.startsWith("/") ? s.substring(1) : s).split("/", 2);
    if (p.length < 2) throw new IllegalArgumentException("Invalid history id: " + s);
    return new BHistoryId(p[0], p[1]);
  }
  private BHistoryId(String device, String name) { this.device = device; this.name = name; }

  public String getDeviceName() { return device; }
  public String getHistoryName() { return name; }
  public boolean isNull() { return name.isEmpty(); }

  public String toString() { return isNull() ? "null" : "/" + device + "/" + name; }
  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BHistoryId && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryId.class);
  private final String device, name;
}
