/*
 * Fixed enumeration of targeted SQL Server releases, with ordinals 0 to 2 in ascending release
 * order so callers can compare ordinals, as in a ">= SQL_SERVER_2008" check.
 */
package com.tridium.rdb.sqlserver;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BSqlServerVersion extends BFrozenEnum {

  /**
   * Keep these ascending; ordinal comparisons rely on later releases having larger numbers.
   */
  public static final int SQL_SERVER_2000 = 0;
  public static final int SQL_SERVER_2005 = 1;
  public static final int SQL_SERVER_2008 = 2;

  public static final BSqlServerVersion sqlServer2000 = new BSqlServerVersion(SQL_SERVER_2000);
  public static final BSqlServerVersion sqlServer2005 = new BSqlServerVersion(SQL_SERVER_2005);
  public static final BSqlServerVersion sqlServer2008 = new BSqlServerVersion(SQL_SERVER_2008);

//////////////////////////////////////////////////////////////////
// Factory
//////////////////////////////////////////////////////////////////

  public static BSqlServerVersion make(int ordinal)
  {
    // Every constant shares one range, so sqlServer2000 serves as the entry point for looking up
    // any of them.
    return (BSqlServerVersion)sqlServer2000.getRange().get(ordinal, false);
  }

  public static BSqlServerVersion make(String tag)
  {
    return (BSqlServerVersion)sqlServer2000.getRange().get(tag);
  }

  private BSqlServerVersion(int ordinal) { super(ordinal); }

////////////////////////////////////////////////////////////////
// type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerVersion.class);
}
