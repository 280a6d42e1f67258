// Stand-in for Niagara's javax.baja.gx.BColor: an RGB color.
package javax.baja.gx;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BColor
  extends BSimple
{
  public static BColor make(int r, int g, int b) { return new BColor(r, g, b); }
  public static final BColor white = make(255, 255, 255);
  public static final BColor black = make(0, 0, 0);
  public static final BColor grey = make(128, 128, 128);
  public static final BColor lightGray = make(192, 192, 192);
  public static final BColor DEFAULT = black;

  /**
   * This stub keeps only 8-bit red, green and blue, masked to 0–255, while Niagara's BColor also
   * carries alpha.
   */
  private BColor(int r, int g, int b) { rgb = (r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff); }
  public BBrush toBrush() { return BBrush.make(toString()); }
  public String toString() { return String.format("#%06x", rgb); }
  public boolean equals(Object o) { return o instanceof BColor && ((BColor)o).rgb == rgb; }
  public int hashCode() { return rgb; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BColor.class);
  private final int rgb;
}
