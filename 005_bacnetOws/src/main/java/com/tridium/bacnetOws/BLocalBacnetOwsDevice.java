/*
 * A local BACnet device for the workstation network with a read-only model name; it may only be
 * placed under a BBacnetOwsNetwork. Its main method prints the current time together with the next
 * day and hour boundaries.
 */
package com.tridium.bacnetOws;

import javax.baja.bacnet.export.BLocalBacnetDevice;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLocalBacnetOwsDevice
  extends BLocalBacnetDevice
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /* ---- model name ------------------------------------------*/

  public static final Property modelName = newProperty(Flags.READONLY, "Niagara4 BACnet Operator Workstation", null);

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLocalBacnetOwsDevice.class);

////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  public String toString(Context c) { return "Local Bacnet Operator Workstation Device [" + getObjectId() + ']'; }

  public boolean isParentLegal(BComponent c)
  {
    // Any other parent, including a plain BBacnetNetwork, is rejected.
    return c instanceof BBacnetOwsNetwork;
  }

////////////////////////////////////////////////////////////////
// main
////////////////////////////////////////////////////////////////

  private static void print(String s)
  {
    System.out.println(s);
  }

  public static void main(String args[])
  {
    BAbsTime now = BAbsTime.now();
    long nowMillis = now.getMillis();
    // The day is 86,400,000 ms. Adding the time zone offset makes the remainder the local time of
    // day, so the sum lands on the next local midnight. For example, if nowMillis plus the offset
    // is 90,000,000, the remainder is 3,600,000 and 82,800,000 is added. At exactly midnight a
    // full day is added, not zero.
    long nextd = nowMillis + 24*3600*1000L - (nowMillis + now.getTimeZoneOffset()) % (24*3600*1000L);
    // No offset is added here, so the boundary is an hour of the epoch millisecond count. A
    // remainder of 1,200,000 adds 2,400,000.
    long nexth = nowMillis + 3600*1000L - (nowMillis) % (3600*1000L);
    BAbsTime startd = BAbsTime.make(nextd);
    BAbsTime starth = BAbsTime.make(nexth);
    print("   now:"  + now + "\nstartd:" + startd + "\nstarth:" + starth);
  }
}
