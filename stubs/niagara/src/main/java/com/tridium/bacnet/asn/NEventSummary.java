// Stand-in for Niagara's com.tridium.bacnet.asn.NEventSummary: one entry of a GetEventInformation answer.
package com.tridium.bacnet.asn;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetEventState;
import javax.baja.sys.BComponent;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;

public class NEventSummary
{
  public NEventSummary(BBacnetObjectIdentifier objectId, int eventState, boolean[] ackedTransitions, int notifyType, int priority)
  {
    this.objectId = objectId;
    this.eventState = eventState;
    this.ackedTransitions = ackedTransitions;
    this.notifyType = notifyType;
    this.priority = priority;
  }

  public BBacnetObjectIdentifier getObjectId() { return objectId; }
  public boolean isAcked() { for (boolean b : ackedTransitions) if (!b) return false; return true; }

  /** The summary as a job child: one property per field. */
  public BValue toJob()
  {
    return row("objectId", objectId, "eventState", BBacnetEventState.tag(eventState),
      "ackedTransitions", bits(ackedTransitions), "notifyType", notifyType == 0 ? "alarm" : "event", "priority", priority);
  }

  static BComponent row(Object... nameValues)
  {
    BComponent c = new BComponent();
    for (int i = 0; i < nameValues.length; i += 2)
    {
      Object v = nameValues[i + 1];
      c.add((String)nameValues[i], v instanceof BValue ? (BValue)v : BString.make(String.valueOf(v)));
    }
    return c;
  }

  static String bits(boolean[] b)
  {
    StringBuilder sb = new StringBuilder();
    for (boolean x : b) sb.append(x ? '1' : '0');
    return sb.toString();
  }

  public String toString() { return objectId + " " + BBacnetEventState.tag(eventState) + " acked=" + bits(ackedTransitions) + " priority=" + priority; }

  private final BBacnetObjectIdentifier objectId;
  private final int eventState, notifyType, priority;
  private final boolean[] ackedTransitions;
}
