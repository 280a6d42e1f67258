/*
 * Bundles the inputs of a GetEnrollmentSummary request: the target device's address plus the
 * acknowledgment, enrollment, event-state, event-type, priority and notification-class filters.
 * Every property has a getter and setter, and toString renders the filters, not the address, as
 * one line.
 */
package com.tridium.bacnetOws.datatypes;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetPriorityFilter;
import javax.baja.bacnet.datatypes.BBacnetRecipientProcess;
import javax.baja.bacnet.enums.BBacnetAcknowledgmentFilter;
import javax.baja.bacnet.enums.BBacnetEventStateFilter;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The argument of a GetEnrollmentSummary device-manager job: the device's address and the
 * request's filters (a negative event type or notification class filters nothing).
 */
public class BGetESummConfig
  extends BStruct
{
  public static final Property deviceAddress = newProperty(0, BBacnetAddress.DEFAULT, null);
  /**
   * Defaults to all, so by default no acknowledgment state is excluded.
   */
  public static final Property acknowledgmentFilter = newProperty(0, BBacnetAcknowledgmentFilter.all, null);
  public static final Property enrollmentFilter = newProperty(0, new BBacnetRecipientProcess(), null);
  public static final Property eventState = newProperty(0, BBacnetEventStateFilter.all, null);
  /**
   * Default -1 means no event-type filter; non-negative values select one event type.
   */
  public static final Property eventTypeFilter = newProperty(0, -1, null);
  /**
   * Holds a minimum and maximum priority, which toString prints as "min..max".
   */
  public static final Property priority = newProperty(0, new BBacnetPriorityFilter(), null);
  /**
   * Default -1 means no notification-class filter, following the same convention as
   * eventTypeFilter.
   */
  public static final Property notificationClassFilter = newProperty(0, -1, null);

  public BBacnetAddress getDeviceAddress() { return (BBacnetAddress)get(deviceAddress); }
  public void setDeviceAddress(BBacnetAddress v) { set(deviceAddress, v); }
  public BBacnetAcknowledgmentFilter getAcknowledgmentFilter() { return (BBacnetAcknowledgmentFilter)get(acknowledgmentFilter); }
  public void setAcknowledgmentFilter(BBacnetAcknowledgmentFilter v) { set(acknowledgmentFilter, v); }
  public BBacnetRecipientProcess getEnrollmentFilter() { return (BBacnetRecipientProcess)get(enrollmentFilter); }
  public void setEnrollmentFilter(BBacnetRecipientProcess v) { set(enrollmentFilter, v); }
  public BBacnetEventStateFilter getEventState() { return (BBacnetEventStateFilter)get(eventState); }
  public void setEventState(BBacnetEventStateFilter v) { set(eventState, v); }
  public int getEventTypeFilter() { return getInt(eventTypeFilter); }
  public void setEventTypeFilter(int v) { setInt(eventTypeFilter, v); }
  public BBacnetPriorityFilter getPriority() { return (BBacnetPriorityFilter)get(priority); }
  public void setPriority(BBacnetPriorityFilter v) { set(priority, v); }
  public int getNotificationClassFilter() { return getInt(notificationClassFilter); }
  public void setNotificationClassFilter(int v) { setInt(notificationClassFilter, v); }

  /**
   * Gives a one-line summary of the filters for logs or display, for example "... eventType=-1
   * priority=0..255 notificationClass=-1" with the defaults; the device address is left out.
   */
  public String toString()
  {
    return "ack=" + getAcknowledgmentFilter() + " enrollment=" + getEnrollmentFilter() + " eventState=" + getEventState()
      + " eventType=" + getEventTypeFilter() + " priority=" + getPriority().getMinPriority() + ".." + getPriority().getMaxPriority()
      + " notificationClass=" + getNotificationClassFilter();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGetESummConfig.class);
}
