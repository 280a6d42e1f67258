// Stand-in for Niagara's com.tridium.bacnet.asn.NEnrollmentSummary: one entry of a GetEnrollmentSummary answer.
package com.tridium.bacnet.asn;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetEventState;
import javax.baja.sys.BValue;

public class NEnrollmentSummary
{
  public NEnrollmentSummary(BBacnetObjectIdentifier objectId, int eventType, int eventState, int priority, int notificationClass)
  {
    this.objectId = objectId;
    this.eventType = eventType;
    this.eventState = eventState;
    this.priority = priority;
    this.notificationClass = notificationClass;
  }

  public BBacnetObjectIdentifier getObjectId() { return objectId; }
  public int getEventType() { return eventType; }
  public int getEventState() { return eventState; }
  public int getPriority() { return priority; }
  public int getNotificationClass() { return notificationClass; }

  public BValue toJob()
  {
    return NEventSummary.row("objectId", objectId, "eventType", eventType, "eventState", BBacnetEventState.tag(eventState),
      "priority", priority, "notificationClass", notificationClass);
  }

  public String toString()
  {
    return objectId + " eventType=" + eventType + " eventState=" + BBacnetEventState.tag(eventState)
      + " priority=" + priority + " notificationClass=" + notificationClass;
  }

  private final BBacnetObjectIdentifier objectId;
  private final int eventType, eventState, priority, notificationClass;
}
