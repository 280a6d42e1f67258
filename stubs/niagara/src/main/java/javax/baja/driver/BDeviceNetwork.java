// Stand-in for Niagara's javax.baja.driver.BDeviceNetwork: a network of devices with status, fault cause, enabled and health; starting it checks its licence feature.
package javax.baja.driver;

import java.util.ArrayList;
import java.util.List;
import javax.baja.license.Feature;
import javax.baja.status.BStatus;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceNetwork
  extends BDriverComponent
{
  public abstract Type getDeviceType();
  public abstract Type getDeviceFolderType();

  /** Every device under this network, in folders too. */
  public BDevice[] getDevices()
  {
    List<BDevice> l = new ArrayList<>();
    collect(this, l);
    return l.toArray(new BDevice[0]);
  }

  private static void collect(BComponent c, List<BDevice> l)
  {
    for (BComponent kid : c.getChildComponents())
      if (kid instanceof BDevice) l.add((BDevice)kid);
      else if (kid instanceof BDeviceFolder) collect(kid, l);
  }

  protected BStatus parentStatus() { return BStatus.ok; }

  /** Pings every enabled device. */
  public void doPing() { for (BDevice d : getDevices()) if (d.getEnabled()) d.doPing(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceNetwork.class);
}
