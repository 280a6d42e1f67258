// Stand-in for Niagara's javax.baja.naming.BOrd: an object resolution descriptor, "scheme:body|scheme:body", resolved query by query through the scheme registered for each id.
package javax.baja.naming;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BOrd
  extends BSimple
{
  public static final BOrd NULL = new BOrd("null");
  public static final BOrd DEFAULT = NULL;

  public static BOrd make(String s) { return s == null || s.isEmpty() || s.equals("null") ? NULL : new BOrd(s.trim()); }
  public static BOrd make(BOrd base, String child) { return base == null || base.isNull() ? make(child) : make(base.s + "|" + child); }
  public static BOrd make(BOrd base, BOrd child) { return make(base, child.s); }
  public static BOrd make(OrdQuery[] qs)
  {
    StringBuilder sb = new StringBuilder();
    for (OrdQuery q : qs) sb.append(sb.length() == 0 ? "" : "|").append(q);
    return make(sb.toString());
  }

  private BOrd(String s) { this.s = s; }

  public boolean isNull() { return this == NULL || s.equals("null"); }

  /** Splits the ord at '|' into queries, each parsed by its scheme. */
  public OrdQuery[] parse()
  {
    if (isNull()) return new OrdQuery[0];
    java.util.List<OrdQuery> l = new java.util.ArrayList<>();
    for (String part : splitParts())
    {
      int c = part.indexOf(':');
      if (c < 0) throw new SyntaxException("Missing scheme: " + part);
      String id = part.substring(0, c), body = part.substring(c + 1);
      BOrdScheme scheme = BOrdScheme.lookup(id);
      l.add(scheme == null ? new BasicQuery(id, body) : scheme.parse(body));
    }
    return l.toArray(new OrdQuery[0]);
  }

  /** Parts split at '|', except inside a sql:/bql: body that runs to the end. */
  private java.util.List<String> splitParts()
  {
    java.util.List<String> l = new java.util.ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++)
    {
      if (i < s.length() && s.charAt(i) != '|') continue;
      String part = s.substring(start, i);
      if (part.startsWith("sql:") || part.startsWith("bql:")) { l.add(s.substring(start)); break; }
      l.add(part);
      start = i + 1;
    }
    return l;
  }

  public OrdTarget resolve() { return resolve(null, null); }
  public OrdTarget resolve(BObject base) { return resolve(base, null); }
  public OrdTarget resolve(BObject base, Context cx)
  {
    OrdTarget t = base == null ? OrdTarget.makeNull(cx) : new OrdTarget(null, base);
    for (OrdQuery q : parse())
    {
      BOrdScheme scheme = BOrdScheme.lookup(q.getScheme());
      if (scheme == null) throw new UnresolvedException("Unknown scheme " + q.getScheme() + " in " + this);
      t = scheme.resolve(t, q);
    }
    if (t.ord == null) t.ord = this;
    return t;
  }

  public BObject get() { return resolve().get(); }
  public BObject get(BObject base) { return resolve(base).get(); }
  public BObject get(BObject base, Context cx) { return resolve(base, cx).get(); }

  /** Lets each query drop the queries it makes redundant (a history: query those before it). */
  public BOrd normalize()
  {
    OrdQueryList l = new OrdQueryList();
    l.addAll(java.util.Arrays.asList(parse()));
    for (OrdQuery q : new java.util.ArrayList<>(l)) if (l.contains(q)) q.normalize(l, l.indexOf(q));
    return make(l.toArray(new OrdQuery[0]));
  }
  /**
   * Returns the ord unchanged in this stub; Niagara's method drops the host and session queries so
   * the ord is relative to the session.
   */
  public BOrd relativizeToSession() { return this; }

  public String toString() { return s; }
  public String encodeToString() { return s; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BOrd && ((BOrd)o).s.equals(s); }
  public int hashCode() { return s.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrd.class);

  private final String s;
}
