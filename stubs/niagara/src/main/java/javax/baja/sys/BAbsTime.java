// Stand-in for Niagara's javax.baja.sys.BAbsTime: an instant in milliseconds with its time zone.
package javax.baja.sys;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import javax.baja.timezone.BTimeZone;

public final class BAbsTime
  extends BSimple
  implements Comparable<BAbsTime>
{
  public static final BAbsTime NULL = new BAbsTime(0, null);
  public static final BAbsTime DEFAULT = NULL;

  public static BAbsTime now() { return make(System.currentTimeMillis()); }
  public static BAbsTime make(long millis) { return new BAbsTime(millis, BTimeZone.getLocal()); }
  public static BAbsTime make(long millis, BTimeZone tz) { return new BAbsTime(millis, tz == null ? BTimeZone.getLocal() : tz); }
  public static BAbsTime make(int year, BMonth month, int day) { return make(year, month, day, 0, 0, 0, 0, BTimeZone.getLocal()); }
  public static BAbsTime make(int year, BMonth month, int day, int hour, int min, int sec, int millis, BTimeZone tz)
  {
    ZonedDateTime z = ZonedDateTime.of(year, month.getOrdinal() + 1, day, hour, min, sec, millis * 1000000, tz.getZoneId());
    return make(z.toInstant().toEpochMilli(), tz);
  }
  /** Decodes the ISO 8601 form that encodeToString writes ("null" for NULL). */
  public static BAbsTime make(String s)
  {
    if (s.equals("null")) return NULL;
    return make(ZonedDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant().toEpochMilli());
  }

  private BAbsTime(long millis, BTimeZone tz) { this.millis = millis; this.tz = tz; }

  public long getMillis() { return millis; }
  public BTimeZone getTimeZone() { return tz == null ? BTimeZone.getLocal() : tz; }
  public boolean isNull() { return this == NULL || tz == null; }
  private ZonedDateTime zoned() { return Instant.ofEpochMilli(millis).atZone(getTimeZone().getZoneId()); }
  public int getYear() { return zoned().getYear(); }
  public BMonth getMonth() { return BMonth.make(zoned().getMonthValue() - 1); }
  public int getDay() { return zoned().getDayOfMonth(); }
  public int getTimeZoneOffset() { return zoned().getOffset().getTotalSeconds() * 1000; }
  public BAbsTime add(BRelTime r) { return new BAbsTime(millis + r.getMillis(), getTimeZone()); }
  public BAbsTime subtract(BRelTime r) { return new BAbsTime(millis - r.getMillis(), getTimeZone()); }
  public BRelTime delta(BAbsTime t) { return BRelTime.make(t.millis - millis); }
  public boolean isBefore(BAbsTime t) { return millis < t.millis; }
  public boolean isAfter(BAbsTime t) { return millis > t.millis; }
  public BAbsTime timeOfDay(int hour, int min, int sec, int ms) { ZonedDateTime z = zoned(); return make(getYear(), getMonth(), getDay(), hour, min, sec, ms, getTimeZone()); }
  /** True when both times fall on the same day (in this time's zone). */
  public boolean dateEquals(BAbsTime t) { BAbsTime o = make(t.getMillis(), getTimeZone()); return getYear() == o.getYear() && getMonth() == o.getMonth() && getDay() == o.getDay(); }

  public int compareTo(BAbsTime o) { return Long.compare(millis, o.millis); }
  public boolean equals(Object o) { return o instanceof BAbsTime && ((BAbsTime)o).millis == millis && ((BAbsTime)o).isNull() == isNull(); }
  public int hashCode() { return Long.hashCode(millis); }
  public String encodeToString() { return isNull() ? "null" : zoned().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }
  public String toString() { return isNull() ? "null" : zoned().format(FORMAT); }
  /**
   * The context and its facets are ignored here, so the text always follows FORMAT. Niagara's
   * BAbsTime.toString(Context) reads display facets such as showDate, showTime and showSeconds.
   */
  public String toString(Context cx) { return toString(); }
  public BObject decodeFromString(String s) { return make(s); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BAbsTime.class);

  private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("dd-MMM-yy h:mm:ss a z");
  private final long millis;
  private final BTimeZone tz;
}
