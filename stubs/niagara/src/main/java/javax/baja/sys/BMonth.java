// Stand-in for Niagara's javax.baja.sys.BMonth: the months, January as ordinal 0.
package javax.baja.sys;

public final class BMonth
  extends BFrozenEnum
{
  public static final BMonth january = new BMonth(0), february = new BMonth(1), march = new BMonth(2), april = new BMonth(3),
    may = new BMonth(4), june = new BMonth(5), july = new BMonth(6), august = new BMonth(7), september = new BMonth(8),
    october = new BMonth(9), november = new BMonth(10), december = new BMonth(11);
  public static final BMonth DEFAULT = january;
  private static final BMonth[] ALL = { january, february, march, april, may, june, july, august, september, october, november, december };
  public static BMonth make(int ordinal) { return ALL[ordinal]; }
  private BMonth(int ordinal) { super(ordinal); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMonth.class);
}
