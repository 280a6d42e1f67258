// Stand-in for Niagara's javax.baja.driver.point.BPointFolder: a folder of proxy points under a points extension.
package javax.baja.driver.point;

import java.util.ArrayList;
import java.util.List;
import javax.baja.control.BControlPoint;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BPointFolder
  extends BComponent
{
  public BPointDeviceExt getDeviceExt()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BPointDeviceExt) return (BPointDeviceExt)c;
    return null;
  }

  public BControlPoint[] getPoints() { List<BControlPoint> l = new ArrayList<>(); collect(this, l); return l.toArray(new BControlPoint[0]); }

  static void collect(BComponent c, List<BControlPoint> l)
  {
    for (BComponent kid : c.getChildComponents())
      if (kid instanceof BControlPoint) l.add((BControlPoint)kid);
      else if (kid instanceof BPointFolder) collect(kid, l);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointFolder.class);
}
