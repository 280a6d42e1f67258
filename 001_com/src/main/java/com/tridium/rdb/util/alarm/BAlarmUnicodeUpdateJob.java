/*
 * Limits the inherited Unicode update job to one table: the alarm table named by the
 * BAlarmUnicodeUpdater passed to the constructor, and only when that name is non-empty and the
 * table exists.
 */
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

public static final Type TYPE = Sys.loadType(BAlarmUnicodeUpdateJob.class);

  public Type getType() { return TYPE; }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  public BAlarmUnicodeUpdateJob() {}
  /**
   * The updater must be a BAlarmUnicodeUpdater, or the cast in getTableNamesToUpdate fails.
   */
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
      // A blank name or a missing table yields an empty array rather than null.
      return new String[0];
    }
  }

// new child's private static initializer must be added here

/*-class BAlarmUnicodeUpdateJob-*/


}
