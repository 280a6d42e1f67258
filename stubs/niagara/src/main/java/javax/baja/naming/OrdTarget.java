// Stand-in for Niagara's javax.baja.naming.OrdTarget: the object an ord resolved to, with the target before it.
package javax.baja.naming;

import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class OrdTarget
{
  public OrdTarget(OrdTarget base, BObject object)
  {
    this.base = base;
    this.object = object;
    this.cx = base == null ? null : base.cx;
  }

  public static OrdTarget makeNull(Context cx) { OrdTarget t = new OrdTarget(null, null); t.cx = cx; return t; }

  public BObject get() { return object; }
  public BComponent getComponent() { return object instanceof BComponent ? (BComponent)object : base == null ? null : base.getComponent(); }
  public Context getContext() { return cx; }
  /** The ord this target was resolved from (NULL when not known). */
  public BOrd getOrd() { return ord == null ? BOrd.NULL : ord; }
  /** That ord without its view: query. */
  public BOrd getOrdWithoutViewQuery()
  {
    java.util.List<OrdQuery> l = new java.util.ArrayList<>();
    for (OrdQuery q : getOrd().parse()) if (!q.getScheme().equals("view")) l.add(q);
    return BOrd.make(l.toArray(new OrdQuery[0]));
  }

  private final OrdTarget base;
  private final BObject object;
  private Context cx;
  BOrd ord;
}
