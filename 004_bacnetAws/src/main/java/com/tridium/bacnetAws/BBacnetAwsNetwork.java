package com.tridium.bacnetAws;

import com.tridium.bacnetOws.BBacnetOwsNetwork;

import javax.baja.license.Feature;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BACnet Advanced Workstation Network: the operator-workstation network
 * whose devices can be backed up and restored (see BBackupJob, BRestoreJob).
 */
public class BBacnetAwsNetwork
  extends BBacnetOwsNetwork
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetAwsNetwork.class);

  protected Feature getOwsLicenseFeature()
  {
    return Sys.getLicenseManager().getFeature("tridium", "bacnetAws");
  }
}
