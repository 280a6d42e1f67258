// Stand-in for Niagara's com.tridium.bacnet.stack.BBacnetMultiPoll: a port's poll service, with its number of poll threads.
package com.tridium.bacnet.stack;

import javax.baja.sys.BComponent;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetMultiPoll
  extends BComponent
{
  public static final Property numberOfThreads = newProperty(Flags.READONLY | Flags.HIDDEN, 1, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetMultiPoll.class);
}
