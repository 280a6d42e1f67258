// Stand-in for Niagara's spy: ord scheme: resolves spy:/path to the spy page at that path under Spy.ROOT.
package javax.baja.spy;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSpyScheme
  extends BOrdScheme
{
  public static final BSpyScheme INSTANCE = new BSpyScheme();
  private BSpyScheme() { super("spy"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery q)
  {
    Spy s = Spy.find(Spy.ROOT, q.getBody());
    if (s == null) throw new UnresolvedException("No spy page " + q);
    return new OrdTarget(base, new BSpy(q.getBody(), s));
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSpyScheme.class);
}
