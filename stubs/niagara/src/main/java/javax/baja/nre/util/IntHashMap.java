// Stand-in for Niagara's javax.baja.nre.util.IntHashMap: a map from int keys to objects.
package javax.baja.nre.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class IntHashMap
{
  public IntHashMap(int capacity) { }
  public Object get(int key) { return map.get(key); }
  public Object put(int key, Object value) { return map.put(key, value); }
  public Object remove(int key) { return map.remove(key); }
  public int size() { return map.size(); }
  /** The values, in the order they were put, copied into the array. */
  public Object[] toArray(Object[] a) { return map.values().toArray(a); }
  private final Map<Integer, Object> map = new LinkedHashMap<>();
}
