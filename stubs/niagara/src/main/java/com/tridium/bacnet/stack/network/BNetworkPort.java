// Stand-in for Niagara's com.tridium.bacnet.stack.network.BNetworkPort: a BACnet port with its poll service.
package com.tridium.bacnet.stack.network;

import com.tridium.bacnet.stack.BBacnetMultiPoll;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BNetworkPort
  extends BComponent
{
  public static final Property networkNumber = newProperty(0, 0, null);
  public static final Property pollService = newProperty(0, new BBacnetMultiPoll(), null);

  public BComponent getPollService() { return (BComponent)get(pollService); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNetworkPort.class);
}
