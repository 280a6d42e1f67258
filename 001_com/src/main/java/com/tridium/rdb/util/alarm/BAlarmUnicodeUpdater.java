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

/*+ ------------ BEGIN BAjsBAlarmUnicodeUpdater.aalarmTableNamePROPERTY ------------ +*/
public static final Property alarmTableName = newProperty(0, "AlarmRecord", null);

  public String getAlarmTableName() { return getString(alarmTableName); }

  public void setAlarmTableName(String v) { setString(alarmTableName, v, null); }
/*+ ------------ END BAjsBAlarmUnicodeUpdater.aalarmTableNamePROPERTY ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

/*+ ------------ BEGIN BAjsBAlarmUnicodeUpdater.TYPE ------------ +*/
static Class alarmUnicodeUpdaterClass;
public static final Type TYPE = Sys.loadType(alarmUnicodeUpdaterClass == null ? (alarmUnicodeUpdaterClass = classForName("com.tridium.rdb.util.alarm.BAlarmUnicodeUpdater")) : alarmUnicodeUpdaterClass);

  public Type getType() { return TYPE; }


/*+ ------------ END BAjsBAlarmUnicodeUpdater.TYPE ------------ +*/

  // resolves a class by name for the TYPE initializer
  static Class classForName(String name)
  {
    try
    {
      return Class.forName(name);
    }
    catch (ClassNotFoundException e)
    {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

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
    return new BAlarmUnicodeUpdateJob(this);
  }

/*-class BAlarmUnicodeUpdater-*/


}
