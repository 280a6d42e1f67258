// Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetEventState: the event state of a BACnet object.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetEventState
  extends BFrozenEnum
{
  public static final BBacnetEventState normal = new BBacnetEventState(0);
  public static final BBacnetEventState fault = new BBacnetEventState(1);
  public static final BBacnetEventState offnormal = new BBacnetEventState(2);
  public static final BBacnetEventState highLimit = new BBacnetEventState(3);
  public static final BBacnetEventState lowLimit = new BBacnetEventState(4);
  public static final BBacnetEventState lifeSafetyAlarm = new BBacnetEventState(5);
  public static final BBacnetEventState DEFAULT = normal;

  public static String tag(int ordinal) { return DEFAULT.getRange().getTag(ordinal); }
  private BBacnetEventState(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetEventState.class);
}
