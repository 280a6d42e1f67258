// Stand-in for Niagara's javax.baja.ui.BBorder: a border by its text form, e.g. "bottom(solid 1 black)".
package javax.baja.ui;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBorder
  extends BSimple
{
  public static final BBorder NULL = new BBorder("");
  public static final BBorder DEFAULT = NULL;
  public static final BBorder inset = new BBorder("inset");
  public static BBorder make(String s) { return new BBorder(s); }
  private BBorder(String s) { this.s = s; }
  public String toString() { return s; }
  public boolean equals(Object o) { return o instanceof BBorder && ((BBorder)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorder.class);
  private final String s;
}
