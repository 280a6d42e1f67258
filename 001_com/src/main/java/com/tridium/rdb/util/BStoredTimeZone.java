/*
 * Frozen enum choosing which time zone stored values use: the station's (ordinal 0, the default)
 * or the history config's (ordinal 1). Both make methods look values up through the range of
 * stationTimeZone, one by ordinal and one by tag.
 */
package com.tridium.rdb.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BStoredTimeZone
  extends BFrozenEnum
{

  private BStoredTimeZone(int ordinal) { super(ordinal); }
  public static final int STATION_TIME_ZONE = 0;
  public static final int HISTORY_CONFIG_TIME_ZONE = 1;

  public static final BStoredTimeZone stationTimeZone = new BStoredTimeZone(STATION_TIME_ZONE);
  public static final BStoredTimeZone historyConfigTimeZone = new BStoredTimeZone(HISTORY_CONFIG_TIME_ZONE);

  public static BStoredTimeZone make(int ordinal)
  {
    return (BStoredTimeZone)stationTimeZone.getRange().get(ordinal, false);
  }

  public static BStoredTimeZone make(String tag)
  {
    return (BStoredTimeZone)stationTimeZone.getRange().get(tag);
  }

  public static final BStoredTimeZone DEFAULT = stationTimeZone;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStoredTimeZone.class);

}
