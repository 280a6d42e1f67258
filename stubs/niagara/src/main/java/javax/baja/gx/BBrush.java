// Stand-in for Niagara's javax.baja.gx.BBrush: a fill by its text form, e.g. "#ccc".
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBrush
  extends BSimple
{
  public static final BBrush NULL = new BBrush("");
  public static final BBrush DEFAULT = NULL;
  public static BBrush make(String s) { return new BBrush(s); }
  public static BBrush makeSolid(BColor c) { return new BBrush(c.toString()); }
  private BBrush(String s) { this.s = s; }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BBrush && ((BBrush)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBrush.class);
  private final String s;
}
