/*
 * Registers the BACnet operator-workstation device folder as its own type, adding no behaviour to
 * BBacnetDeviceFolder.
 */
package com.tridium.bacnetOws;

import javax.baja.bacnet.BBacnetDeviceFolder;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Device folder of the BACnet operator-workstation network.
 */
public class BBacnetOwsDeviceFolder
  extends BBacnetDeviceFolder
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetOwsDeviceFolder.class);
}
