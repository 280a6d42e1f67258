// Stand-in for Niagara's javax.baja.timezone.BTimeZone: a time zone by its id, over java.time.
package javax.baja.timezone;

import java.time.ZoneId;
import java.util.TimeZone;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BTimeZone
  extends BSimple
{
  public static final BTimeZone UTC = new BTimeZone("UTC");
  public static final BTimeZone NULL = new BTimeZone("null");
  public static final BTimeZone DEFAULT = NULL;

  public static BTimeZone getLocal() { return getTimeZone(TimeZone.getDefault().getID()); }
  /** Takes an id, or the id before " (" of a toString. */
  public static BTimeZone getTimeZone(String id) { id = id.contains(" (") ? id.substring(0, id.indexOf(" (")) : id; return id.equals("UTC") ? UTC : id.equals("null") ? NULL : new BTimeZone(id); }
  public static BTimeZone make(String id) { return getTimeZone(id); }

  private BTimeZone(String id) { this.id = id; }

  public String getId() { return id; }
  public boolean isNull() { return this == NULL; }
  public ZoneId getZoneId() { return isNull() ? ZoneId.systemDefault() : ZoneId.of(id); }
  public TimeZone getJavaTimeZone() { return TimeZone.getTimeZone(getZoneId()); }
  /** The id and its standard/daylight offsets, e.g. "America/New_York (-05:00/-04:00)"; the id is the text before "(". */
  public String toString()
  {
    if (isNull()) return id;
    TimeZone tz = getJavaTimeZone();
    return id + " (" + java.time.ZoneOffset.ofTotalSeconds(tz.getRawOffset() / 1000) + "/" + java.time.ZoneOffset.ofTotalSeconds((tz.getRawOffset() + tz.getDSTSavings()) / 1000) + ")";
  }
  public String encodeToString() { return id; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BTimeZone && ((BTimeZone)o).id.equals(id); }
  public int hashCode() { return id.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeZone.class);

  private final String id;
}
