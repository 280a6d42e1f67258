/*
 * Specializes the BACnet network for an operator workstation. It holds a workstation local device
 * and a hidden write worker. On start it clears the numberOfThreads slot flags on each network
 * port's multi-poll service, then runs a one-time license check. Device-manager job submissions
 * are sent to the event-information or enrollment-summary job according to the config type, other
 * types go to the parent, and nothing is submitted while the network is in fatal fault. The
 * generic BACnet device manager agents are removed from the agent list.
 */
package com.tridium.bacnetOws;

import com.tridium.bacnet.stack.BBacnetMultiPoll;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.tridium.bacnetOws.datatypes.BGetESummConfig;
import com.tridium.bacnetOws.datatypes.BGetEventInfoConfig;
import com.tridium.bacnetOws.job.BGetEnrollmentSummaryJob;
import com.tridium.bacnetOws.job.BGetEventInformationJob;

import javax.baja.agent.AgentList;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.license.Feature;
import javax.baja.naming.BOrd;
import javax.baja.sys.BValue;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BACnet Operator Workstation Network.
 *
 */
public class BBacnetOwsNetwork
  extends BBacnetNetwork
{
  public static final Property localDevice = newProperty(0, new BLocalBacnetOwsDevice(), null);
  public static final Property writeWorker = newProperty(Flags.HIDDEN, new BBacnetThreadPoolWorker("BnWWkr"), null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetOwsNetwork.class);

  @Override
  public void started()
    throws Exception
  {
    super.started();
    // Each port's poll service is cast to BBacnetMultiPoll, and setting the flags to 0 clears
    // every flag on its numberOfThreads slot.
    BNetworkPort [] ports = getBacnetComm().getNetwork().getChildren(BNetworkPort.class);
    for (int i = 0; i < ports.length; i++)
    {
      ((BBacnetMultiPoll)ports[i].getPollService()).setFlags(BBacnetMultiPoll.numberOfThreads, 0);
    }
    // Runs after the parent has started. Because of the licenseChecked latch, only the first call
    // does any work.
    checkLicense();
  }

  public void registerDevice(BBacnetDevice device)
  {
    super.registerDevice(device);
    // Parent registration happens first, then the device goes to the setDeviceExt hook, which does
    // nothing in this class.
    setDeviceExt(device);
  }

  protected void setDeviceExt(BBacnetDevice device) {}

  @Override
  public BOrd doSubmitDeviceManagerJob(BValue arg, Context cx)
  {
    // After the first check this call returns at once, so the fault test below relies on the state
    // set by that first check. Any fatal fault, not only a license failure, makes the method
    // return null with no job.
    checkLicense();
    if (isFatalFault()) // license check failed
    {
      return null;
    }
    // The type tests accept subtypes of each config type, and they run in order, so the
    // event-information config wins.
    Type t = arg.getType();
    if (t.is(BGetEventInfoConfig.TYPE))
    {
      return new BGetEventInformationJob(this, (BGetEventInfoConfig)arg).submit(cx);
    }
    else if (t.is(BGetESummConfig.TYPE))
    {
      return new BGetEnrollmentSummaryJob(this, (BGetESummConfig)arg).submit(cx);
    }
    return super.doSubmitDeviceManagerJob(arg, cx);
  }

  public Type getDeviceFolderType()
  {
    return BBacnetOwsDeviceFolder.TYPE;
  }

  protected Feature getOwsLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "bacnetOws");
  }

  /**
   * licenseChecked is set in finally, so a missing feature (null, no fault), a passing check and a
   * failing check all end the checking for this instance. A failure logs the error and calls
   * configFatal, which is what isFatalFault later reports.
   */
  private void checkLicense()
  {
    if (licenseChecked)
    {
      return;
    }
    try
    {
      Feature f = getOwsLicenseFeature();
      if (f == null)
      {
        return;
      }
      f.check();
    }
    catch(Exception e)
    {
      getLog().error("Unlicensed: " + toPathString(), e);
      configFatal("Unlicensed: "+e);
    }
    finally
    {
      licenseChecked = true;
    }
  }

  @Override
  public AgentList getAgents(Context cx)
  {
    AgentList agents = super.getAgents(cx);
    // Both the classic and the Ux BACnet device manager are removed by agent id. Other inherited
    // agents stay.
    agents.remove("bacnet:BacnetDeviceManager");
    agents.remove("bacnet:BacnetDeviceUxManager");
    return agents;
  }

  /**
   * Shared marker context: equals is identity, so only this one instance compares equal to itself.
   */
  public static final Context jobContext =
    new BasicContext()
    {
      public boolean equals(Object obj) { return this == obj; }
      public String toString() { return "BacnetOws:jobContext"; }
    };

  private boolean licenseChecked = false;
}
