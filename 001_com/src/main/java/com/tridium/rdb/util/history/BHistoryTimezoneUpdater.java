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

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
public static final Property currentTimestampStoragePolicy = newProperty(0, BStoredTimeZone.historyConfigTimeZone, null);

  /**
   * This says how timestamps were stored before the upgrade. stationTimeZone means the station's
   * local zone, and historyConfigTimeZone (the default) means each history's own config zone. Any
   * other value leaves the type-map DB_TIMEZONE as the NULL zone before conversion.
   */
  public BStoredTimeZone getCurrentTimestampStoragePolicy() { return (BStoredTimeZone)get(currentTimestampStoragePolicy); }

  /**
   * Set this before running the job; its value decides the source zone used when the DB_TIMEZONE
   * column is first filled.
   */
  public void setCurrentTimestampStoragePolicy(BStoredTimeZone v) { set(currentTimestampStoragePolicy, v, null); }
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
public static final Type TYPE = Sys.loadType(BHistoryTimezoneUpdater.class);

  public Type getType() { return TYPE; }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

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
    // The job casts this updater to BHistoryTimezoneUpdater in its constructor to read the storage
    // policy.
    return new BHistoryTimezoneUpdateJob(this);
  }

/*-class BHistoryTimezoneUpdater-*/


}
