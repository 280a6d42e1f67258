// Stand-in for Niagara's javax.baja.sys.BFloat: a float value.
package javax.baja.sys;

public final class BFloat
  extends BNumber
{
  public static final BFloat DEFAULT = new BFloat(0);
  public static BFloat make(float v) { return new BFloat(v); }
  public static BFloat make(String s) { return make(Float.parseFloat(s.trim())); }
  private BFloat(float v) { this.v = v; }
  public float getFloat() { return v; }
  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloat.class);
  private final float v;
}
