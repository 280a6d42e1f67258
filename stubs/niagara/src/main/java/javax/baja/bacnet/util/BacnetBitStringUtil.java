// Stand-in for Niagara's javax.baja.bacnet.util.BacnetBitStringUtil: bit positions of the BACnet bit strings by name.
package javax.baja.bacnet.util;

import java.util.Arrays;
import java.util.List;

public final class BacnetBitStringUtil
{
  /** The bit of the named flag in the named bit string, or -1 when either is unknown. */
  public static int getBitIndex(String bitString, String bit)
  {
    return "BacnetServicesSupported".equals(bitString) ? SERVICES.indexOf(bit) : -1;
  }

  /** BACnetServicesSupported, in bit order (BACnet standard). */
  private static final List<String> SERVICES = Arrays.asList("acknowledgeAlarm", "confirmedCOVNotification",
    "confirmedEventNotification", "getAlarmSummary", "getEnrollmentSummary", "subscribeCOV", "atomicReadFile",
    "atomicWriteFile", "addListElement", "removeListElement", "createObject", "deleteObject", "readProperty",
    "readPropertyConditional", "readPropertyMultiple", "writeProperty", "writePropertyMultiple",
    "deviceCommunicationControl", "confirmedPrivateTransfer", "confirmedTextMessage", "reinitializeDevice", "vtOpen",
    "vtClose", "vtData", "authenticate", "requestKey", "iAm", "iHave", "unconfirmedCOVNotification",
    "unconfirmedEventNotification", "unconfirmedPrivateTransfer", "unconfirmedTextMessage", "timeSynchronization",
    "whoHas", "whoIs", "readRange", "utcTimeSynchronization", "lifeSafetyOperation", "subscribeCOVProperty",
    "getEventInformation");
}
