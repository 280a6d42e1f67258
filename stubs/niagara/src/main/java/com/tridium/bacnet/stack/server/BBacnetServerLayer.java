// Stand-in for Niagara's com.tridium.bacnet.stack.server.BBacnetServerLayer: the stack's server side, with its event handler.
package com.tridium.bacnet.stack.server;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetServerLayer
  extends BComponent
{
  public BacnetEventHandler getEventHandler() { return eventHandler; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetServerLayer.class);

  private final BacnetEventHandler eventHandler = new BacnetEventHandler();
}
