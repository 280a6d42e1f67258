// Stand-in for Niagara's javax.baja.history.BHistoryDevice: the histories of one device (station) in a history space.
package javax.baja.history;

import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHistoryDevice
  extends BComponent
  implements BINavNode
{
  public BHistoryDevice() { this(null, ""); }
  public BHistoryDevice(BHistorySpace space, String deviceName) { this.space = space; this.deviceName = deviceName; }

  public String getDeviceName() { return deviceName; }

  public String getNavName() { return deviceName; }
  public String getNavDisplayName(Context cx) { return deviceName; }
  public BIcon getNavIcon() { return BIcon.std("historyDevice.png"); }
  public BINavNode[] getNavChildren() { return space.listHistories(this); }
  public BOrd getNavOrd() { return BOrd.make("history:/" + deviceName); }
  public BOrd getAbsoluteOrd() { return getNavOrd(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryDevice.class);

  private final BHistorySpace space;
  private final String deviceName;
}
