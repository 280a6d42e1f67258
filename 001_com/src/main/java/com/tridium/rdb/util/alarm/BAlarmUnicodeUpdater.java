package com.tridium.rdb.util.alarm;

import com.tridium.rdb.util.BRdbmsUpdater;

import javax.baja.job.BJob;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Performs an upgrade to correctly store alarm data in Unicode.
 *
 */
public class BAlarmUnicodeUpdater
  extends BRdbmsUpdater
{

////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

/*-
class BAlarmUnicodeUpdater properties
{
  alarmTableName  text  default{"AlarmRecord"}
}
-*/

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
public static final Property alarmTableName = newProperty(0, "AlarmRecord", null);

  /**
   * Defaults to "AlarmRecord"; the job converts this table only when it exists in the database.
   */
  public String getAlarmTableName() { return getString(alarmTableName); }

  /**
   * Setting an empty string turns the alarm table upgrade off, because the job then returns no
   * table names.
   */
  public void setAlarmTableName(String v) { setString(alarmTableName, v, null); }
/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
public static final Type TYPE = Sys.loadType(BAlarmUnicodeUpdater.class);

  public Type getType() { return TYPE; }


/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

// new child's private static initializer must be added here

  public BAlarmUnicodeUpdater()
  {
  }

////////////////////////////////////////////////////////////////
// Conversion Job
////////////////////////////////////////////////////////////////

  protected BJob getUpdateJob()
  {
    // The job casts its updater to BAlarmUnicodeUpdater to read the table name, so it must receive
    // this instance.
    return new BAlarmUnicodeUpdateJob(this);
  }

/*-class BAlarmUnicodeUpdater-*/


}
