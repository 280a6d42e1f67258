// Stand-in for Niagara's javax.baja.naming.BatchResolve: resolves a list of ords against one base; the ords that fail are left out of the targets.
package javax.baja.naming;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class BatchResolve
{
  public BatchResolve(BOrd[] ords) { this.ords = ords.clone(); }

  public BatchResolve resolve(BObject base, Context cx)
  {
    targets.clear(); errors.clear();
    for (BOrd o : ords)
    {
      try { targets.add(o.resolve(base, cx).get()); }
      catch (RuntimeException e) { errors.add(e); }
    }
    return this;
  }

  public int size() { return ords.length; }
  public BObject[] getTargetObjects() { return targets.toArray(new BObject[0]); }

  private final BOrd[] ords;
  private final List<BObject> targets = new ArrayList<>();
  private final List<Throwable> errors = new ArrayList<>();
}
