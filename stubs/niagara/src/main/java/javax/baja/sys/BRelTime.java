// Stand-in for Niagara's javax.baja.sys.BRelTime: a duration in milliseconds.
package javax.baja.sys;

public final class BRelTime
  extends BSimple
  implements Comparable<BRelTime>
{
  public static final BRelTime DEFAULT = new BRelTime(0);
  public static BRelTime make(long millis) { return new BRelTime(millis); }
  public static BRelTime make(String s) { return make(Long.parseLong(s.trim().replace("ms", ""))); }
  public static BRelTime makeMinutes(int m) { return make(m * 60000L); }
  public static BRelTime makeHours(int h) { return make(h * 3600000L); }
  public static BRelTime makeDays(int d) { return make(d * 86400000L); }
  private BRelTime(long millis) { this.millis = millis; }
  public long getMillis() { return millis; }
  public int compareTo(BRelTime o) { return Long.compare(millis, o.millis); }
  public boolean equals(Object o) { return o instanceof BRelTime && ((BRelTime)o).millis == millis; }
  public int hashCode() { return Long.hashCode(millis); }
  public String encodeToString() { return String.valueOf(millis); }
  public String toString() { return millis % 1000 == 0 ? (millis / 1000) + "s" : millis + "ms"; }
  public BObject decodeFromString(String s) { return make(s); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRelTime.class);
  private final long millis;
}
