// Stand-in for Niagara's javax.baja.driver.BDevice: a device under a network, with status, fault cause, enabled, health and device extensions; starting it checks its licence feature.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;
import javax.baja.status.BStatus;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDevice
  extends BDriverComponent
{
  public abstract Type getNetworkType();

  /** The network above this device, or null. */
  public BDeviceNetwork getNetwork()
  {
    for (BComplex c = getParent(); c != null; c = c.getParent()) if (c instanceof BDeviceNetwork) return (BDeviceNetwork)c;
    return null;
  }

  public BDeviceExt[] getDeviceExts()
  {
    List<BDeviceExt> l = new ArrayList<>();
    for (BComponent kid : getChildComponents()) if (kid instanceof BDeviceExt) l.add((BDeviceExt)kid);
    return l.toArray(new BDeviceExt[0]);
  }

  protected BStatus parentStatus() { BDeviceNetwork n = getNetwork(); return n == null ? BStatus.ok : n.getStatus(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDevice.class);
}
