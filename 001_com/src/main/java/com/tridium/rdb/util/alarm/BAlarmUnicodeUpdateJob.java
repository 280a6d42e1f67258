package com.tridium.rdb.util.alarm;

import com.tridium.rdb.util.BRdbmsUpdater;
import com.tridium.rdb.util.BUnicodeUpdateJob;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Does the work for BAlarmUnicodeUpdater.
 *
 */
public class BAlarmUnicodeUpdateJob
  extends BUnicodeUpdateJob
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

static Class alarmUnicodeUpdateJobClass;
public static final Type TYPE = Sys.loadType(alarmUnicodeUpdateJobClass == null ? (alarmUnicodeUpdateJobClass = classForName("com.tridium.rdb.util.alarm.BAlarmUnicodeUpdateJob")) : alarmUnicodeUpdateJobClass);

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BAlarmUnicodeUpdateJob() {}
  public BAlarmUnicodeUpdateJob(BRdbmsUpdater updater) { super(updater); }

  ////////////////////////////////////////////////////////////////
  // Conversion
  ////////////////////////////////////////////////////////////////

  protected String[] getTableNamesToUpdate() throws Exception
  {
    String alarmTableName = ((BAlarmUnicodeUpdater) updater).getAlarmTableName();
    if (!alarmTableName.equals("") && dialect.tableExists(database, conn, alarmTableName))
    {
      return new String[]{alarmTableName};
    }
    else
    {
      return new String[0];
    }
  }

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

// new child's private static initializer must be added here

/*-class BAlarmUnicodeUpdateJob-*/


}
