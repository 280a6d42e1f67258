// Stand-in for Niagara's javax.baja.ui.event.BMouseEvent: a mouse press/release at x, y with its click count.
package javax.baja.ui.event;

import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BMouseEvent
  extends BObject
{
  public BMouseEvent(double x, double y, int clickCount) { this.x = x; this.y = y; this.clickCount = clickCount; }
  public double getX() { return x; }
  public double getY() { return y; }
  public int getClickCount() { return clickCount; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMouseEvent.class);
  private final double x, y;
  private final int clickCount;
}
