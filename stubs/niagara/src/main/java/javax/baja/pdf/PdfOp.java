// Stand-in for Niagara's javax.baja.pdf.PdfOp: a PDF export of a target object to an output stream, with the page size in points.
package javax.baja.pdf;

import java.io.OutputStream;

import javax.baja.naming.OrdTarget;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;

public class PdfOp
  extends OrdTarget
  implements Context
{
  /** A letter page (612 x 792 points). */
  public PdfOp(BObject target, OutputStream out) { this(target, out, 612, 792, null); }
  public PdfOp(BObject target, OutputStream out, double width, double height, Context cx)
  {
    super(null, target);
    this.out = out; this.width = width; this.height = height;
    this.facets = cx == null ? BFacets.NULL : cx.getFacets();
  }

  public OutputStream getOutputStream() { return out; }
  public double getWidth() { return width; }
  public double getHeight() { return height; }
  public BFacets getFacets() { return facets; }
  public BObject getFacet(String name) { return facets.get(name); }

  private final OutputStream out;
  private final double width, height;
  private final BFacets facets;
}
