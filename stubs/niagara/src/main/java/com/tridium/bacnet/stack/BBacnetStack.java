// Stand-in for Niagara's com.tridium.bacnet.stack.BBacnetStack: the BACnet communication stack, its network, client and server layers.
package com.tridium.bacnet.stack;

import com.tridium.bacnet.stack.client.BBacnetClientLayer;
import com.tridium.bacnet.stack.network.BBacnetNetworkLayer;
import com.tridium.bacnet.stack.server.BBacnetServerLayer;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetStack
  extends BComponent
{
  public static final Property network = newProperty(0, new BBacnetNetworkLayer(), null);
  public static final Property client = newProperty(0, new BBacnetClientLayer(), null);
  public static final Property server = newProperty(0, new BBacnetServerLayer(), null);

  public BBacnetNetworkLayer getNetwork() { return (BBacnetNetworkLayer)get(network); }
  public BBacnetClientLayer getClient() { return (BBacnetClientLayer)get(client); }
  public BBacnetServerLayer getServer() { return (BBacnetServerLayer)get(server); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetStack.class);
}
