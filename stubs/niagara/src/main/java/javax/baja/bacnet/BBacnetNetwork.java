// Stand-in for Niagara's javax.baja.bacnet.BBacnetNetwork: the BACnet network, with its stack, local device, registered devices and device-manager jobs.
package javax.baja.bacnet;

import com.tridium.bacnet.stack.BBacnetStack;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.export.BLocalBacnetDevice;
import javax.baja.driver.BDevice;
import javax.baja.driver.BDeviceNetwork;
import javax.baja.license.Feature;
import javax.baja.log.Log;
import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetNetwork
  extends BDeviceNetwork
{
  public static final Property bacnetComm = newProperty(0, new BBacnetStack(), null);
  public static final Property localDevice = newProperty(0, new BLocalBacnetDevice(), null);
  public static final Action submitDeviceManagerJob = newAction(Flags.HIDDEN, (BFacets)null);

  public BBacnetStack getBacnetComm() { return (BBacnetStack)get(bacnetComm); }

  /** Submits the job that the argument (a job config) names; answers the job's ord, or null. */
  public BOrd submitDeviceManagerJob(BValue arg, Context cx) { return (BOrd)invoke(submitDeviceManagerJob, arg, cx); }

  public BOrd doSubmitDeviceManagerJob(BValue arg, Context cx)
  {
    // Every job config throws here, so no device manager job is ever submitted and no ord is
    // returned, unlike Niagara's network.
    throw new IllegalArgumentException("No device manager job for " + arg.getType());
  }

  /** Called by each device as it starts: the network then finds it by its object id. */
  public void registerDevice(BBacnetDevice device) { registered.put(device.getObjectId(), device); }
  public void unregisterDevice(BBacnetDevice device) { registered.remove(device.getObjectId(), device); }

  public BBacnetDevice lookupDeviceById(BBacnetObjectIdentifier id)
  {
    BBacnetDevice d = registered.get(id);
    if (d != null) return d;
    for (BDevice x : getDevices()) if (x instanceof BBacnetDevice && ((BBacnetDevice)x).getObjectId().equals(id)) return (BBacnetDevice)x;
    return null;
  }

  public BBacnetDevice lookupDevice(BBacnetAddress a)
  {
    for (BDevice x : getDevices()) if (x instanceof BBacnetDevice && ((BBacnetDevice)x).getAddress().equals(a)) return (BBacnetDevice)x;
    return null;
  }

  public Feature getLicenseFeature() { return Sys.getLicenseManager().getFeature("tridium", "bacnet"); }
  public Log getLog() { return Log.getLog("bacnet"); }

  public Type getDeviceType() { return BBacnetDevice.TYPE; }
  public Type getDeviceFolderType() { return BBacnetDeviceFolder.TYPE; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetNetwork.class);

  private final Map<BBacnetObjectIdentifier, BBacnetDevice> registered = new ConcurrentHashMap<>();
}
