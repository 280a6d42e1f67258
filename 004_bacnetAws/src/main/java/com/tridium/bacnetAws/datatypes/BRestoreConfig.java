/*
 * Holds, as struct properties, the settings for restoring one BACnet device: its object identifier
 * and address, a password, a character-set number and the backup directory. Setters exist for the
 * id, address and directory; password and characterSet have getters only here.
 */
package com.tridium.bacnetAws.datatypes;

import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * What a device restore needs: the device, the password its ReinitializeDevice
 * requests carry, and the directory of backup files when no zip is uploaded.
 */
public class BRestoreConfig
  extends BStruct
{
  public static final Property deviceId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);
  public static final Property deviceAddress = newProperty(0, BBacnetAddress.DEFAULT, null);
  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  /**
   * Plain int property, default 0, read through getCharacterSet.
   */
  public static final Property characterSet = newProperty(0, 0, null);
  /**
   * Default is the file ord "file:^backups/bacnet"; it applies only when no zip is uploaded, per
   * the class comment.
   */
  public static final Property directory = newProperty(0, BOrd.make("file:^backups/bacnet"), null);

  public BBacnetObjectIdentifier getDeviceId() { return (BBacnetObjectIdentifier)get(deviceId); }
  public void setDeviceId(BBacnetObjectIdentifier v) { set(deviceId, v); }
  public BBacnetAddress getDeviceAddress() { return (BBacnetAddress)get(deviceAddress); }
  public void setDeviceAddress(BBacnetAddress v) { set(deviceAddress, v); }
  public BPassword getPassword() { return (BPassword)get(password); }
  public int getCharacterSet() { return getInt(characterSet); }
  public BOrd getDirectory() { return (BOrd)get(directory); }
  public void setDirectory(BOrd v) { set(directory, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRestoreConfig.class);
}
