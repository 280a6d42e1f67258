// Stand-in for Niagara's com.tridium.bacnet.stack.client.BBacnetClientLayer: sends the confirmed BACnet requests to the device found at the address and hands back its answers.
package com.tridium.bacnet.stack.client;

import java.util.Vector;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetRecipientProcess;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BBacnetClientLayer
  extends BComponent
{
  public byte[] readProperty(BBacnetAddress a, BBacnetObjectIdentifier obj, int prop) throws BacnetException
  {
    return device(a).answerReadProperty(obj, prop, -1);
  }

  public byte[] readProperty(BBacnetAddress a, BBacnetObjectIdentifier obj, int prop, int index) throws BacnetException
  {
    return device(a).answerReadProperty(obj, prop, index);
  }

  public void writeProperty(BBacnetAddress a, BBacnetObjectIdentifier obj, int prop, byte[] value) throws BacnetException
  {
    device(a).answerWriteProperty(obj, prop, value);
  }

  public void reinitializeDevice(BBacnetAddress a, BBacnetReinitializedDeviceState state, String password, int characterSet)
    throws BacnetException
  {
    // characterSet is not passed on and has no effect here.
    device(a).answerReinitializeDevice(state, password);
  }

  public void atomicWriteFile(BBacnetAddress a, BBacnetObjectIdentifier file, int start, byte[] data) throws BacnetException
  {
    device(a).answerAtomicWriteFile(file, start, data);
  }

  public byte[] atomicReadFile(BBacnetAddress a, BBacnetObjectIdentifier file, int start, int count) throws BacnetException
  {
    return device(a).answerAtomicReadFile(file, start, count);
  }

  /** GetEventInformation, repeated from the last object received while the device answers more events. */
  public Vector getEventInformation(BBacnetAddress a, BBacnetObjectIdentifier lastReceived) throws BacnetException
  {
    Vector all = new Vector();
    while (true)
    {
      BBacnetDevice.EventPage page = device(a).answerGetEventInformation(lastReceived);
      all.addAll(page.summaries);
      if (!page.moreEvents || page.summaries.isEmpty()) return all;
      lastReceived = page.summaries.get(page.summaries.size() - 1).getObjectId();
    }
  }

  public Vector getAlarmSummary(BBacnetAddress a) throws BacnetException
  {
    return new Vector(device(a).answerGetAlarmSummary());
  }

  public Vector getEnrollmentSummary(BBacnetAddress a, int acknowledgmentFilter, BBacnetRecipientProcess enrollmentFilter,
                                     int eventStateFilter, int eventTypeFilter, int[] priorityFilter, int notificationClassFilter)
    throws BacnetException
  {
    return new Vector(device(a).answerGetEnrollmentSummary(acknowledgmentFilter, enrollmentFilter, eventStateFilter,
                                                           eventTypeFilter, priorityFilter, notificationClassFilter));
  }

  private BBacnetDevice device(BBacnetAddress a) throws BacnetException
  {
    // No BACnet message is sent. The request goes straight to the device object that the enclosing
    // BBacnetNetwork finds by address, and a missing device fails at once with a timeout message.
    BComplex c = getParent();
    while (c != null && !(c instanceof BBacnetNetwork)) c = c.getParent();
    BBacnetDevice d = c == null ? null : ((BBacnetNetwork)c).lookupDevice(a);
    if (d == null) throw new BacnetException("timeout: no device answers at " + a);
    return d;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetClientLayer.class);
}
