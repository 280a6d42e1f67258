// Stand-in for Niagara's com.tridium.bql.util.BDynamicTimeRange: a time range, fixed (start/end, null = open) or relative to now (today, last week...).
package com.tridium.bql.util;

import java.time.DayOfWeek;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

public final class BDynamicTimeRange
  extends BSimple
{
  /** The range a view picks itself (from the history's first and last records). */
  public static final BDynamicTimeRange DEFAULT = new BDynamicTimeRange(BDynamicTimeRangeType.timeRange, BAbsTime.NULL, BAbsTime.NULL);
  public static final BDynamicTimeRange TODAY = make(BDynamicTimeRangeType.today);

  public static BDynamicTimeRange make(BDynamicTimeRangeType type) { return new BDynamicTimeRange(type, BAbsTime.NULL, BAbsTime.NULL); }
  public static BDynamicTimeRange make(BAbsTime start, BAbsTime end) { return new BDynamicTimeRange(BDynamicTimeRangeType.timeRange, nul(start), nul(end)); }
  private static BAbsTime nul(BAbsTime t) { return t == null ? BAbsTime.NULL : t; }

  private BDynamicTimeRange(BDynamicTimeRangeType type, BAbsTime start, BAbsTime end) { this.type = type; this.start = start; this.end = end; }

  public BDynamicTimeRangeType getRangeType() { return type; }

  /** Start of the range at the given time (NULL = from the first record). */
  public BAbsTime getStartTime(BAbsTime now) { return bounds(now)[0]; }
  /** End of the range at the given time (NULL = up to the last record). */
  public BAbsTime getEndTime(BAbsTime now) { return bounds(now)[1]; }

  private BAbsTime[] bounds(BAbsTime now)
  {
    if (type == BDynamicTimeRangeType.timeRange) return new BAbsTime[] { start, end };
    BTimeZone tz = now.isNull() ? BTimeZone.getLocal() : now.getTimeZone();
    ZonedDateTime n = java.time.Instant.ofEpochMilli(now.getMillis()).atZone(tz.getZoneId());
    ZonedDateTime day = n.truncatedTo(ChronoUnit.DAYS);
    ZonedDateTime week = day.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY));
    ZonedDateTime s, e = null;
    switch (type.getTag())
    {
      case "today": s = day; break;
      case "yesterday": s = day.minusDays(1); e = day; break;
      case "last24Hours": s = n.minusHours(24); break;
      case "weekToDate": s = week; break;
      case "lastWeek": s = week.minusWeeks(1); e = week; break;
      case "last7Days": s = day.minusDays(7); break;
      case "monthToDate": s = day.withDayOfMonth(1); break;
      case "lastMonth": s = day.withDayOfMonth(1).minusMonths(1); e = day.withDayOfMonth(1); break;
      case "yearToDate": s = day.withDayOfYear(1); break;
      default: s = day.withDayOfYear(1).minusYears(1); e = day.withDayOfYear(1); break;
    }
    return new BAbsTime[] { at(s, tz), e == null ? BAbsTime.NULL : at(e, tz) };
  }
  private static BAbsTime at(ZonedDateTime z, BTimeZone tz) { return BAbsTime.make(z.toInstant().toEpochMilli(), tz); }

  /** The parameters of a history: ord for this range: period=tag, or start=...;end=... (ISO times). */
  public String toOrdParams()
  {
    if (type != BDynamicTimeRangeType.timeRange) return "period=" + type.getTag();
    StringBuilder sb = new StringBuilder();
    if (!start.isNull()) sb.append("start=").append(start.encodeToString());
    if (!end.isNull()) sb.append(sb.length() > 0 ? ";" : "").append("end=").append(end.encodeToString());
    return sb.toString();
  }

  /** Parses what toOrdParams wrote (the other parameters are skipped). */
  public static BDynamicTimeRange fromOrdParams(String params)
  {
    BAbsTime s = BAbsTime.NULL, e = BAbsTime.NULL;
    for (String p : params.split(";"))
    {
      int eq = p.indexOf('=');
      if (eq < 0) continue;
      String k = p.substring(0, eq).trim(), v = p.substring(eq + 1).trim();
      if (k.equals("period")) return make(BDynamicTimeRangeType.make(v));
      if (k.equals("start")) s = BAbsTime.make(v);
      if (k.equals("end")) e = BAbsTime.make(v);
    }
    return make(s, e);
  }

  public String toString(Context cx)
  {
    if (type != BDynamicTimeRangeType.timeRange) return type.getTag();
    return (start.isNull() ? "first record" : start.toString()) + " - " + (end.isNull() ? "last record" : end.toString());
  }
  public String toString() { return toString(null); }
  public String encodeToString() { return type.getTag() + "|" + toOrdParams(); }
  public BObject decodeFromString(String s) { int i = s.indexOf('|'); return i < 0 ? make(BDynamicTimeRangeType.make(s)) : fromOrdParams(s.substring(i + 1)); }

  public boolean equals(Object o)
  {
    if (!(o instanceof BDynamicTimeRange)) return false;
    BDynamicTimeRange r = (BDynamicTimeRange)o;
    return r.type == type && r.start.equals(start) && r.end.equals(end);
  }
  public int hashCode() { return type.getOrdinal() ^ start.hashCode() ^ end.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicTimeRange.class);

  private final BDynamicTimeRangeType type;
  private final BAbsTime start, end;
}
