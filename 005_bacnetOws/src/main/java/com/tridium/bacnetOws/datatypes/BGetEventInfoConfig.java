/*
 * Carries the one argument of a GetEventInformation job, the identifier of the device being asked.
 */
package com.tridium.bacnetOws.datatypes;

import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BStruct;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The argument of a GetEventInformation device-manager job: the device asked.
 */
public class BGetEventInfoConfig
  extends BStruct
{
  public static final Property objectId = newProperty(0, BBacnetObjectIdentifier.DEFAULT, null);

  public BGetEventInfoConfig() {}
  /**
   * Builds the config with its target already set, for callers that know the device.
   */
  public BGetEventInfoConfig(BBacnetObjectIdentifier id) { setObjectId(id); }

  public BBacnetObjectIdentifier getObjectId() { return (BBacnetObjectIdentifier)get(objectId); }
  public void setObjectId(BBacnetObjectIdentifier v) { set(objectId, v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGetEventInfoConfig.class);
}
