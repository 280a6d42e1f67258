// Stand-in for Niagara's BACnet event handler: keeps the latest event summary of each remote object, by device.
package com.tridium.bacnet.stack.server;

import com.tridium.bacnet.asn.NEventSummary;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;

public class BacnetEventHandler
{
  public synchronized void processEventSummary(NEventSummary esum, BBacnetObjectIdentifier deviceId)
  {
    summaries.computeIfAbsent(deviceId, k -> new LinkedHashMap<>()).put(esum.getObjectId(), esum);
  }

  /** The summaries processed for a device, in the order their objects first came. */
  public synchronized List<NEventSummary> getEventSummaries(BBacnetObjectIdentifier deviceId)
  {
    Map<BBacnetObjectIdentifier, NEventSummary> m = summaries.get(deviceId);
    return m == null ? new ArrayList<>() : new ArrayList<>(m.values());
  }

  private final Map<BBacnetObjectIdentifier, Map<BBacnetObjectIdentifier, NEventSummary>> summaries = new LinkedHashMap<>();
}
