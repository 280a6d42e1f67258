// Stand-in for Niagara's javax.baja.util.BFormat: a text pattern whose %path% parts are filled from an object's slots.
package javax.baja.util;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFormat
  extends BSimple
{
  public static final BFormat DEFAULT = new BFormat("");
  public static BFormat make(String s) { return s == null || s.isEmpty() ? DEFAULT : new BFormat(s); }
  private BFormat(String s) { this.s = s; }

  public String format(Object obj) { return format(obj, null); }

  /** Replaces %a.b% by the value of slot b of slot a of obj, and %% by %. */
  public String format(Object obj, Context cx)
  {
    StringBuilder sb = new StringBuilder();
    int i = 0;
    while (i < s.length())
    {
      int a = s.indexOf('%', i);
      int b = a < 0 ? -1 : s.indexOf('%', a + 1);
      if (b < 0) { sb.append(s, i, s.length()); break; }
      sb.append(s, i, a);
      // Only dotted slot paths are resolved; Niagara's BFormat also runs calls such as
      // lexicon(...) between percent signs, which this stub reads as a slot path instead.
      String path = s.substring(a + 1, b);
      if (path.isEmpty()) sb.append('%');
      else
      {
        Object v = obj;
        for (String name : path.split("\\."))
          v = v instanceof BComplex ? ((BComplex)v).get(name) : null;
        sb.append(v instanceof BObject ? ((BObject)v).toString(cx) : v == null ? "null" : v.toString());
      }
      i = b + 1;
    }
    return sb.toString();
  }

  public String toString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BFormat && ((BFormat)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFormat.class);
  private final String s;
}
