// Stand-in for Niagara's file: ord scheme: parses a FilePath and resolves it to the file, failing when it does not exist.
package javax.baja.file;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFileScheme
  extends BOrdScheme
{
  public static final BFileScheme INSTANCE = new BFileScheme();
  private BFileScheme() { super("file"); }

  public OrdQuery parse(String body) { return new FilePath(body); }

  public OrdTarget resolve(OrdTarget base, OrdQuery q)
  {
    FilePath p = q instanceof FilePath ? (FilePath)q : new FilePath(q.getBody());
    BIFile f = BFileSystem.INSTANCE.findFile(p);
    if (f == null) throw new UnresolvedException("No file " + p.toLocalFile());
    return new OrdTarget(base, (BObject)f);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFileScheme.class);
}
