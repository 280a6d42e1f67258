// Stand-in for Niagara's javax.baja.file.ExportOp: an export of a target object (a view, a table...) to an output stream.
package javax.baja.file;

import java.io.OutputStream;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class ExportOp
  extends OrdTarget
  implements Context
{
  public ExportOp(BObject target, OutputStream out, Context cx)
  {
    super(null, target);
    this.out = out;
    this.facets = cx == null ? BFacets.NULL : cx.getFacets();
  }
  public OutputStream getOutputStream() { return out; }
  public BFacets getFacets() { return facets; }
  public BObject getFacet(String name) { return facets.get(name); }
  private final OutputStream out;
  private final BFacets facets;
}
