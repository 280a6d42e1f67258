// Stand-in for Niagara's javax.baja.sys.BDynamicEnum: an ordinal with an optional range.
package javax.baja.sys;

public final class BDynamicEnum
  extends BEnum
{
  public static final BDynamicEnum DEFAULT = new BDynamicEnum(0, BEnumRange.DEFAULT);
  public static BDynamicEnum make(int ordinal) { return new BDynamicEnum(ordinal, BEnumRange.DEFAULT); }
  public static BDynamicEnum make(int ordinal, BEnumRange range) { return new BDynamicEnum(ordinal, range == null ? BEnumRange.DEFAULT : range); }
  /** Decodes "ordinal" or "ordinal@range". */
  public static BDynamicEnum make(String s)
  {
    int at = s.indexOf('@');
    return at < 0 ? make(Integer.parseInt(s.trim())) : make(Integer.parseInt(s.substring(0, at)), BEnumRange.make(s.substring(at + 1)));
  }
  private BDynamicEnum(int ordinal, BEnumRange range) { this.ordinal = ordinal; this.range = range; }
  public int getOrdinal() { return ordinal; }
  public String getTag() { return range.getTag(ordinal); }
  public BEnumRange getRange() { return range; }
  public String toString() { return getTag(); }
  public String encodeToString() { return range.toString().isEmpty() ? String.valueOf(ordinal) : ordinal + "@" + range; }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BDynamicEnum && ((BDynamicEnum)o).ordinal == ordinal && ((BDynamicEnum)o).range.equals(range); }
  public int hashCode() { return ordinal; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDynamicEnum.class);
  private final int ordinal;
  private final BEnumRange range;
}
