// Stand-in for Niagara's javax.baja.util.BUuid: a 16-byte unique id.
package javax.baja.util;

import java.nio.ByteBuffer;
import java.util.UUID;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BUuid
  extends BSimple
{
  public static final BUuid DEFAULT = new BUuid(new UUID(0, 0));
  public static BUuid make(String s) { return new BUuid(UUID.fromString(s.trim())); }
  public static BUuid make(byte[] b) { ByteBuffer bb = ByteBuffer.wrap(b); return new BUuid(new UUID(bb.getLong(), bb.getLong())); }
  private BUuid(UUID u) { this.u = u; }
  public byte[] getBytes() { return ByteBuffer.allocate(16).putLong(u.getMostSignificantBits()).putLong(u.getLeastSignificantBits()).array(); }
  public String toString() { return u.toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BUuid && ((BUuid)o).u.equals(u); }
  public int hashCode() { return u.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BUuid.class);
  private final UUID u;
}
