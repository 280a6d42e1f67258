package com.tridium.rdb.util.history;

import com.tridium.rdb.util.BRdbmsUpdater;
import com.tridium.rdb.util.BStoredTimeZone;

import javax.baja.job.BJob;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Performs an upgrade of histories to UTC storage.
 *
 */

public class BHistoryTimezoneUpdater
  extends BRdbmsUpdater
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

/*-
class BHistoryTimezoneUpdater properties
{
  currentTimestampStoragePolicy     (currentTimestampStoragePolicyProperty)    BStoredTimeZone default{[BStoredTimeZone.historyConfigTimeZone]}
}
-*/

/*+ ------------ BEGIN BAjsBHistoryTimezoneUpdater.currentTimestampStoragePolicyPROPERTY ------------ +*/
public static final Property currentTimestampStoragePolicy = newProperty(0, BStoredTimeZone.historyConfigTimeZone, null);

  public BStoredTimeZone getCurrentTimestampStoragePolicy() { return (BStoredTimeZone)get(currentTimestampStoragePolicy); }

  public void setCurrentTimestampStoragePolicy(BStoredTimeZone v) { set(currentTimestampStoragePolicy, v, null); }
/*+ ------------ END BAjsBHistoryTimezoneUpdater.currentTimestampStoragePolicyPROPERTY ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAjsBHistoryTimezoneUpdater.TYPE ------------ +*/
public static final Type TYPE = Sys.loadType(BHistoryTimezoneUpdater.class);

  public Type getType() { return TYPE; }


/*+ ------------ END BAjsBHistoryTimezoneUpdater.TYPE ------------ +*/

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

// new child's private static initializer must be added here

  public BHistoryTimezoneUpdater()
  {
  }

////////////////////////////////////////////////////////////////
// Conversion Job
////////////////////////////////////////////////////////////////

  protected BJob getUpdateJob()
  {
    return new BHistoryTimezoneUpdateJob(this);
  }

/*-class BHistoryTimezoneUpdater-*/


}
