// Stand-in for Niagara's com.tridium.bql.util.BDynamicTimeRangeType: the kinds of time range (today, last week, an explicit range...).
package com.tridium.bql.util;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BDynamicTimeRangeType
  extends BFrozenEnum
{
  public static final BDynamicTimeRangeType timeRange = new BDynamicTimeRangeType(0);
  public static final BDynamicTimeRangeType today = new BDynamicTimeRangeType(1);
  public static final BDynamicTimeRangeType yesterday = new BDynamicTimeRangeType(2);
  public static final BDynamicTimeRangeType last24Hours = new BDynamicTimeRangeType(3);
  public static final BDynamicTimeRangeType weekToDate = new BDynamicTimeRangeType(4);
  public static final BDynamicTimeRangeType lastWeek = new BDynamicTimeRangeType(5);
  public static final BDynamicTimeRangeType last7Days = new BDynamicTimeRangeType(6);
  public static final BDynamicTimeRangeType monthToDate = new BDynamicTimeRangeType(7);
  public static final BDynamicTimeRangeType lastMonth = new BDynamicTimeRangeType(8);
  public static final BDynamicTimeRangeType yearToDate = new BDynamicTimeRangeType(9);
  public static final BDynamicTimeRangeType lastYear = new BDynamicTimeRangeType(10);
  public static final BDynamicTimeRangeType DEFAULT = timeRange;

  public static BDynamicTimeRangeType make(String tag) { return (BDynamicTimeRangeType)timeRange.getRange().get(tag); }

  private BDynamicTimeRangeType(int ordinal) { super(ordinal); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTimeRangeType.class);
}
