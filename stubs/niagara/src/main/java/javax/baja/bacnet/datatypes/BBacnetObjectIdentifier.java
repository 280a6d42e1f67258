// Stand-in for Niagara's javax.baja.bacnet.datatypes.BBacnetObjectIdentifier: a BACnet object type and instance number, "type:instance".
package javax.baja.bacnet.datatypes;

import java.util.Arrays;
import java.util.List;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetObjectIdentifier
  extends BSimple
{
  /** Object type tags by number (BACnet standard, the first 20). */
  static final List<String> TYPES = Arrays.asList("analogInput", "analogOutput", "analogValue", "binaryInput", "binaryOutput",
    "binaryValue", "calendar", "command", "device", "eventEnrollment", "file", "group", "loop", "multiStateInput",
    "multiStateOutput", "notificationClass", "program", "schedule", "averaging", "multiStateValue");

  public static final BBacnetObjectIdentifier DEFAULT = new BBacnetObjectIdentifier(8, 4194303);

  public static BBacnetObjectIdentifier make(int objectType, int instance) { return new BBacnetObjectIdentifier(objectType, instance); }
  public static BBacnetObjectIdentifier make(int encoded) { return make(encoded >>> 22, encoded & 0x3FFFFF); }
  public static BBacnetObjectIdentifier make(String s)
  {
    int c = s.indexOf(':');
    String t = s.substring(0, c).trim();
    int type = TYPES.indexOf(t);
    return make(type >= 0 ? type : Integer.parseInt(t), Integer.parseInt(s.substring(c + 1).trim()));
  }

  private BBacnetObjectIdentifier(int type, int instance) { this.type = type; this.instance = instance; }

  public int getObjectType() { return type; }
  public int getInstanceNumber() { return instance; }
  public int getId() { return type << 22 | instance; }

  public String toString() { return (type < TYPES.size() ? TYPES.get(type) : String.valueOf(type)) + ":" + instance; }
  public String encodeToString() { return toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BBacnetObjectIdentifier && ((BBacnetObjectIdentifier)o).getId() == getId(); }
  public int hashCode() { return getId(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetObjectIdentifier.class);

  private final int type, instance;
}
