// Stand-in for Niagara's javax.baja.sys.BLong: a long value.
package javax.baja.sys;

public final class BLong
  extends BNumber
{
  public static final BLong DEFAULT = new BLong(0);
  public static BLong make(long v) { return new BLong(v); }
  public static BLong make(String s) { return make(Long.parseLong(s.trim())); }
  private BLong(long v) { this.v = v; }
  public long getLong() { return v; }
  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLong.class);
  private final long v;
}
