// Stand-in for Niagara's javax.baja.gx.BFont: a font by its text form, e.g. "bold 12pt Tahoma".
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFont
  extends BSimple
{
  public static final BFont DEFAULT = new BFont("12pt Tahoma");
  public static BFont make(String s) { return new BFont(s); }
  private BFont(String s) { this.s = s; }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BFont && ((BFont)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFont.class);
  private final String s;
}
