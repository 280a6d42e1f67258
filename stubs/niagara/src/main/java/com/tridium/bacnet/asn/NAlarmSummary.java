// Stand-in for Niagara's com.tridium.bacnet.asn.NAlarmSummary: one entry of a GetAlarmSummary answer.
package com.tridium.bacnet.asn;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetEventState;
import javax.baja.sys.BValue;

public class NAlarmSummary
{
  public NAlarmSummary(BBacnetObjectIdentifier objectId, int alarmState, boolean[] ackedTransitions)
  {
    this.objectId = objectId;
    this.alarmState = alarmState;
    this.ackedTransitions = ackedTransitions;
  }

  public BValue toJob()
  {
    return NEventSummary.row("objectId", objectId, "alarmState", BBacnetEventState.tag(alarmState),
      "ackedTransitions", NEventSummary.bits(ackedTransitions));
  }

  public String toString() { return objectId + " " + BBacnetEventState.tag(alarmState) + " acked=" + NEventSummary.bits(ackedTransitions); }

  private final BBacnetObjectIdentifier objectId;
  private final int alarmState;
  private final boolean[] ackedTransitions;
}
