// Stand-in for Niagara's javax.baja.gx.BImage: an image named by its ord (nothing is loaded or drawn).
package javax.baja.gx;

import javax.baja.sys.BIcon;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BImage
  extends BSimple
{
  public static final BImage NULL = new BImage("");
  public static final BImage DEFAULT = NULL;
  public static BImage make(String ord) { return new BImage(ord); }
  /** An image from its encoded bytes (kept as a data: ord). */
  public static BImage make(byte[] data) { return new BImage("data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(data)); }
  public static BImage make(BIcon icon) { return new BImage(icon.toString()); }
  private BImage(String ord) { this.ord = ord; }
  public String toString() { return ord; }
  public boolean equals(Object o) { return o instanceof BImage && ((BImage)o).ord.equals(ord); }
  public int hashCode() { return ord.hashCode(); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BImage.class);
  private final String ord;
}
