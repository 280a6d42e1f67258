// Stand-in for Niagara's javax.baja.sys.BEnumRange: the ordinals and tags of an enum.
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BEnumRange
  extends BSimple
{
  public static final BEnumRange DEFAULT = new BEnumRange(null, new LinkedHashMap<>(), new LinkedHashMap<>());

  public static BEnumRange make(int[] ordinals, String[] tags)
  {
    Map<Integer, String> m = new LinkedHashMap<>();
    for (int i = 0; i < ordinals.length; i++) m.put(ordinals[i], tags[i]);
    return new BEnumRange(null, new LinkedHashMap<>(), m);
  }
  public static BEnumRange make(String[] tags)
  {
    int[] o = new int[tags.length];
    for (int i = 0; i < o.length; i++) o[i] = i;
    return make(o, tags);
  }
  /** Decodes "tag=ordinal,tag=ordinal" (or plain tags). */
  public static BEnumRange make(String s)
  {
    Map<Integer, String> m = new LinkedHashMap<>();
    int i = 0;
    for (String part : s.split(","))
    {
      if (part.isEmpty()) continue;
      int eq = part.indexOf('=');
      if (eq < 0) m.put(i++, part); else m.put(Integer.parseInt(part.substring(eq + 1)), part.substring(0, eq));
    }
    return new BEnumRange(null, new LinkedHashMap<>(), m);
  }

  BEnumRange(Type frozen, Map<Integer, ? extends BEnum> values, Map<Integer, String> tags)
  {
    this.frozen = frozen;
    this.values = new LinkedHashMap<>(values);
    this.tags = tags;
  }

  public int[] getOrdinals() { return tags.keySet().stream().mapToInt(Integer::intValue).toArray(); }
  public boolean isTag(String tag) { return tags.containsValue(tag); }
  public String getTag(int ordinal) { String t = tags.get(ordinal); return t == null ? String.valueOf(ordinal) : t; }

  public BEnum get(int ordinal) { return get(ordinal, true); }
  public BEnum get(int ordinal, boolean dynamicIfMissing)
  {
    BEnum v = values.get(ordinal);
    if (v != null) return v;
    if (frozen != null && !dynamicIfMissing) throw new InvalidEnumException(String.valueOf(ordinal));
    return BDynamicEnum.make(ordinal, this);
  }
  public BEnum get(String tag)
  {
    for (Map.Entry<Integer, String> e : tags.entrySet())
      if (e.getValue().equals(tag)) return get(e.getKey());
    throw new InvalidEnumException(tag);
  }

  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    for (Map.Entry<Integer, String> e : tags.entrySet()) sb.append(sb.length() == 0 ? "" : ",").append(e.getValue()).append('=').append(e.getKey());
    return sb.toString();
  }
  public BObject decodeFromString(String s) { return make(s); }
  public boolean equals(Object o) { return o instanceof BEnumRange && ((BEnumRange)o).tags.equals(tags); }
  public int hashCode() { return tags.hashCode(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEnumRange.class);

  private final Type frozen;
  private final Map<Integer, BEnum> values;
  private final Map<Integer, String> tags;

  public static class InvalidEnumException extends BajaRuntimeException { public InvalidEnumException(String m) { super(m); } }
}
