// Stand-in for Niagara's com.tridium.bacnet.stack.network.BBacnetNetworkLayer: the stack's network layer, holding its ports.
package com.tridium.bacnet.stack.network;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetNetworkLayer
  extends BComponent
{
  public static final Property ipPort = newProperty(0, new BNetworkPort(), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetNetworkLayer.class);
}
