// Stand-in for Niagara's javax.baja.driver.point.BPointDeviceExt: the points extension of a device, holding proxy points and point folders.
package javax.baja.driver.point;

import javax.baja.driver.BDeviceExt;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BPointDeviceExt
  extends BDeviceExt
{
  public abstract Type getDeviceType();
  public abstract Type getPointFolderType();
  public abstract Type getProxyExtType();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BPointDeviceExt.class);
}
