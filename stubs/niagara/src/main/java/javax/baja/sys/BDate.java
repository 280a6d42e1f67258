// Stand-in for Niagara's javax.baja.sys.BDate: a calendar day.
package javax.baja.sys;

import java.time.LocalDate;

public final class BDate
  extends BSimple
{
  public static final BDate DEFAULT = new BDate(LocalDate.of(1970, 1, 1));
  public static BDate make(BAbsTime t) { return new BDate(LocalDate.of(t.getYear(), t.getMonth().getOrdinal() + 1, t.getDay())); }
  public static BDate make(String s) { return new BDate(LocalDate.parse(s.trim())); }
  public static BDate today() { return make(BAbsTime.now()); }
  private BDate(LocalDate d) { this.d = d; }
  public int getYear() { return d.getYear(); }
  public BMonth getMonth() { return BMonth.make(d.getMonthValue() - 1); }
  public int getDay() { return d.getDayOfMonth(); }
  public boolean equals(Object o) { return o instanceof BDate && ((BDate)o).d.equals(d); }
  public int hashCode() { return d.hashCode(); }
  public String toString() { return d.toString(); }
  public BObject decodeFromString(String s) { return make(s); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDate.class);
  private final LocalDate d;
}
