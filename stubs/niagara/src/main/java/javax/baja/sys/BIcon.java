// Stand-in for Niagara's javax.baja.sys.BIcon: the name of an icon image (nothing is drawn).
package javax.baja.sys;

public final class BIcon
  extends BSimple
{
  public static final BIcon DEFAULT = new BIcon("");
  public static BIcon std(String name) { return new BIcon("module://icons/x16/" + name); }
  public static BIcon make(String ord) { return new BIcon(ord); }
  private BIcon(String ord) { this.ord = ord; }
  public String toString() { return ord; }
  public boolean equals(Object o) { return o instanceof BIcon && ((BIcon)o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BIcon.class);
  private final String ord;
}
