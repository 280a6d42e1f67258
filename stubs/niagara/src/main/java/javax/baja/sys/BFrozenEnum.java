// Stand-in for Niagara's javax.baja.sys.BFrozenEnum: an enum whose values and tags are the static fields of its class.
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class BFrozenEnum
  extends BEnum
{
  protected BFrozenEnum(int ordinal) { this.ordinal = ordinal; }

  public int getOrdinal() { return ordinal; }
  public String getTag() { return getRange().getTag(ordinal); }
  public String toString() { return getTag(); }
  public String encodeToString() { return getTag(); }
  public BObject decodeFromString(String s) { return (BObject)getRange().get(s); }

  /** The range of this enum's class: its public static fields that hold values of the class. */
  public BEnumRange getRange()
  {
    return RANGES.computeIfAbsent(getClass(), c ->
    {
      Map<Integer, BFrozenEnum> byOrdinal = new LinkedHashMap<>();
      Map<Integer, String> tags = new LinkedHashMap<>();
      for (Field f : c.getFields())
      {
        if (!Modifier.isStatic(f.getModifiers()) || f.getType() != c || f.getName().equals("DEFAULT")) continue;
        try
        {
          BFrozenEnum v = (BFrozenEnum)f.get(null);
          if (v == null || tags.containsKey(v.ordinal)) continue;
          byOrdinal.put(v.ordinal, v);
          tags.put(v.ordinal, f.getName());
        }
        catch (IllegalAccessException e) { throw new BajaRuntimeException(e); }
      }
      return new BEnumRange(this.getType(), byOrdinal, tags);
    });
  }

  public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((BFrozenEnum)o).ordinal == ordinal; }
  public int hashCode() { return ordinal; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFrozenEnum.class);

  private static final Map<Class<?>, BEnumRange> RANGES = new java.util.concurrent.ConcurrentHashMap<>();
  private final int ordinal;
}
