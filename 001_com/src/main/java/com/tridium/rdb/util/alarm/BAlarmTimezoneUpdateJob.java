/*
 * Selects the alarm table for the inherited timezone update job, using the name held by the
 * BAlarmTimezoneUpdater passed to the constructor. updateTable is empty, so whatever is run per
 * table leaves alarm rows unchanged.
 */
package com.tridium.rdb.util.alarm;

import com.tridium.rdb.util.BRdbmsUpdater;
import com.tridium.rdb.util.BTimezoneUpdateJob;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Does the work for BAlarmTimezoneUpdater.
 *
 */
public class BAlarmTimezoneUpdateJob
  extends BTimezoneUpdateJob
{

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

public static final Type TYPE = Sys.loadType(BAlarmTimezoneUpdateJob.class);

  public Type getType() { return TYPE; }

  ////////////////////////////////////////////////////////////////
  // Constructors
  ////////////////////////////////////////////////////////////////

  public BAlarmTimezoneUpdateJob() {}
  /**
   * The updater kept by the superclass must be a BAlarmTimezoneUpdater, or the cast in
   * getTableNamesToUpdate throws ClassCastException.
   */
  public BAlarmTimezoneUpdateJob(BRdbmsUpdater updater) { super(updater); }

////////////////////////////////////////////////////////////////
// Overrides
////////////////////////////////////////////////////////////////

  // no timestamps to update
  protected void updateTable(String tableName) throws Exception {}

  ////////////////////////////////////////////////////////////////
  // Conversion
  ////////////////////////////////////////////////////////////////

  protected String[] getTableNamesToUpdate() throws Exception
  {
    String alarmTableName = ((BAlarmTimezoneUpdater) updater).getAlarmTableName();
    // A blank name short-circuits before tableExists, so no database lookup is made for it. With
    // the default "AlarmRecord" and that table present, the result is a one-element array.
    if (!alarmTableName.equals("") && dialect.tableExists(database, conn, alarmTableName))
    {
      return new String[]{alarmTableName};
    }
    else
    {
      // An empty array, not null, is returned when the name is blank or the table is absent.
      return new String[0];
    }
  }

// new child's private static initializer must be added here

/*-class BAlarmTimezoneUpdateJob-*/


}
