// Stand-in for the host's built-in ord schemes: local:, ip: (hosts), station: (the running station) and slot: (a path of children).
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;

final class BuiltInSchemes
{
  static synchronized void register()
  {
    new Scheme("local", (base, q) -> BHost.getHost("localhost"));
    new Scheme("ip", (base, q) -> BHost.getHost(q.getBody()));
    new Scheme("station", (base, q) -> Sys.getStation());
    new Scheme("slot", BuiltInSchemes::slot);
    javax.baja.file.BFileScheme.INSTANCE.getId();
    javax.baja.file.BModuleScheme.INSTANCE.getId();
    com.tridium.net.BHttpScheme.HTTP.getId();
    com.tridium.net.BHttpScheme.HTTPS.getId();
    javax.baja.spy.BSpyScheme.INSTANCE.getId();
    new Scheme("view", (base, q) -> base.get());
    javax.baja.history.BHistoryScheme.INSTANCE.getId();
    com.tridium.bql.BBqlScheme.INSTANCE.getId();
  }

  private static BObject slot(OrdTarget base, OrdQuery q)
  {
    BObject b = base.get();
    BComplex c = b instanceof BComplex && !(b instanceof BHost) && !q.getBody().startsWith("/") ? (BComplex)b : Sys.getStation();
    if (c == null) throw new UnresolvedException("No station for " + q);
    for (String name : new SlotPath(q.getBody()).getNames())
    {
      BValue v = name.equals("..") ? c.getParent() : c.get(name);
      if (!(v instanceof BObject)) throw new UnresolvedException(q.toString());
      if (!(v instanceof BComplex)) return v;
      c = (BComplex)v;
    }
    return c;
  }

  interface Resolver { BObject resolve(OrdTarget base, OrdQuery q); }

  static final class Scheme extends BOrdScheme
  {
    Scheme(String id, Resolver r) { super(id); this.r = r; }
    public OrdQuery parse(String body) { return getId().equals("slot") ? new SlotPath(body) : getId().equals("view") ? new ViewQuery(body) : super.parse(body); }
    public OrdTarget resolve(OrdTarget base, OrdQuery q) { return new OrdTarget(base, r.resolve(base, q)); }
    private final Resolver r;
  }
}
