// Stand-in for Niagara's javax.baja.sys.BDouble: a double value.
package javax.baja.sys;

public final class BDouble
  extends BNumber
{
  public static final BDouble DEFAULT = new BDouble(0);
  public static BDouble make(double v) { return new BDouble(v); }
  public static BDouble make(String s) { return make(Double.parseDouble(s.trim())); }
  private BDouble(double v) { this.v = v; }
  public double getDouble() { return v; }
  public String toString() { return String.valueOf(v); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDouble.class);
  private final double v;
}
