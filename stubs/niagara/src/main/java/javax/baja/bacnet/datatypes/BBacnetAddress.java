// Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetAddress: where a BACnet device answers, "network:mac".
package javax.baja.bacnet.datatypes;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetAddress
  extends BSimple
{
  public static final BBacnetAddress DEFAULT = new BBacnetAddress("");
  public static BBacnetAddress make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BBacnetAddress(s.trim()); }
  private BBacnetAddress(String s) { this.s = s; }

  public String toString() { return s; }
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BBacnetAddress && ((BBacnetAddress)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetAddress.class);

  private final String s;
}
