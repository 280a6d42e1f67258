// Stand-in for Niagara's javax.baja.naming.BOrdScheme: a scheme that parses and resolves one query; each scheme registers itself by its id.
package javax.baja.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BOrdScheme
  extends BObject
{
  protected BOrdScheme(String id)
  {
    this.id = id;
    SCHEMES.put(id, this);
  }

  public String getId() { return id; }

  public static BOrdScheme lookup(String id)
  {
    if (!SCHEMES.containsKey("slot")) BuiltInSchemes.register();
    return SCHEMES.get(id);
  }

  public OrdQuery parse(String body) { return new BasicQuery(id, body); }

  public abstract OrdTarget resolve(OrdTarget base, OrdQuery query) throws SyntaxException, UnresolvedException;

  public String toString() { return id; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOrdScheme.class);

  private static final Map<String, BOrdScheme> SCHEMES = new ConcurrentHashMap<>();
  private final String id;
}
