// Stand-in for Niagara's javax.baja.naming.BOrdList: a list of ords (encoded joined by "\n").
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrdList
  extends BSimple
{
  public static final BOrdList NULL = new BOrdList(new BOrd[0]);
  public static final BOrdList DEFAULT = NULL;
  public static BOrdList make(BOrd[] ords) { return new BOrdList(ords.clone()); }
  private BOrdList(BOrd[] ords) { this.ords = ords; }
  public int size() { return ords.length; }
  public BOrd get(int i) { return ords[i]; }
  public BOrd[] toArray() { return ords.clone(); }
  public String encodeToString() { StringBuilder sb = new StringBuilder(); for (BOrd o : ords) sb.append(sb.length() == 0 ? "" : "\n").append(o); return sb.toString(); }
  public BObject decodeFromString(String s) { if (s.isEmpty()) return NULL; String[] p = s.split("\n"); BOrd[] o = new BOrd[p.length]; for (int i = 0; i < p.length; i++) o[i] = BOrd.make(p[i]); return make(o); }
  public String toString() { return encodeToString(); }
  public boolean equals(Object o) { return o instanceof BOrdList && o.toString().equals(toString()); }
  public int hashCode() { return toString().hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdList.class);
  private final BOrd[] ords;
}
