// Stand-in for Niagara's javax.baja.sys.BBoolean: a boolean value (also an enum of false/true).
package javax.baja.sys;

public final class BBoolean
  extends BSimple
{
  public static final BBoolean TRUE = new BBoolean(true);
  public static final BBoolean FALSE = new BBoolean(false);
  public static final BBoolean DEFAULT = FALSE;
  public static BBoolean make(boolean b) { return b ? TRUE : FALSE; }
  public static BBoolean make(String s) { return make(Boolean.parseBoolean(s.trim())); }
  private BBoolean(boolean b) { this.b = b; }
  public boolean getBoolean() { return b; }
  public int getOrdinal() { return b ? 1 : 0; }
  public String toString() { return String.valueOf(b); }
  public String toString(Context cx)
  {
    BFacets f = cx == null ? null : cx.getFacets();
    String t = f == null ? null : f.gets(b ? BFacets.TRUE_TEXT : BFacets.FALSE_TEXT, null);
    return t == null ? toString() : t;
  }
  public BObject decodeFromString(String s) { return make(s); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBoolean.class);
  private final boolean b;
}
