// Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetPropertyIdentifier: the tags of the BACnet property ids the parts read.
package javax.baja.bacnet.enums;

import java.util.HashMap;
import java.util.Map;

public final class BBacnetPropertyIdentifier
{
  public static String tag(int id)
  {
    String t = TAGS.get(id);
    return t != null ? t : id >= 512 ? "proprietary" + id : String.valueOf(id);
  }

  private static final Map<Integer, String> TAGS = new HashMap<>();
  static
  {
    // Only these ids have tags here; Niagara's class names every standard BACnet property.
    Object[] t = { 42, "fileSize", 77, "objectName", 97, "protocolServicesSupported", 120, "vendorIdentifier",
      139, "protocolRevision", 153, "backupFailureTimeout", 154, "configurationFiles", 338, "backupAndRestoreState",
      339, "backupPreparationTime", 340, "restoreCompletionTime", 341, "restorePreparationTime" };
    for (int i = 0; i < t.length; i += 2) TAGS.put((Integer)t[i], (String)t[i + 1]);
  }
}
