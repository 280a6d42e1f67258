// Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetReinitializedDeviceState: the states a ReinitializeDevice request asks for.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetReinitializedDeviceState
  extends BFrozenEnum
{
  public static final BBacnetReinitializedDeviceState coldstart = new BBacnetReinitializedDeviceState(0);
  public static final BBacnetReinitializedDeviceState warmstart = new BBacnetReinitializedDeviceState(1);
  public static final BBacnetReinitializedDeviceState startBackup = new BBacnetReinitializedDeviceState(2);
  public static final BBacnetReinitializedDeviceState endBackup = new BBacnetReinitializedDeviceState(3);
  public static final BBacnetReinitializedDeviceState startRestore = new BBacnetReinitializedDeviceState(4);
  public static final BBacnetReinitializedDeviceState endRestore = new BBacnetReinitializedDeviceState(5);
  public static final BBacnetReinitializedDeviceState abortRestore = new BBacnetReinitializedDeviceState(6);
  public static final BBacnetReinitializedDeviceState DEFAULT = coldstart;

  private BBacnetReinitializedDeviceState(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetReinitializedDeviceState.class);
}
