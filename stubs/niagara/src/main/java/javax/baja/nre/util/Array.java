// Stand-in for Niagara's javax.baja.nre.util.Array: a growable array that trims to a typed Java array.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Array<T>
{
  public Array(Class<T> of) { this.of = of; }
  public Array(Class<T> of, int capacity) { this.of = of; list.ensureCapacity(capacity); }
  @SuppressWarnings("unchecked")
  public Array(T[] items) { this((Class<T>)items.getClass().getComponentType()); addAll(items); }

  public Array<T> add(T item) { list.add(item); return this; }
  public Array<T> addAll(T[] items) { list.addAll(Arrays.asList(items)); return this; }
  public T get(int i) { return list.get(i); }
  public boolean contains(Object item) { return list.contains(item); }
  public int size() { return list.size(); }
  public List<T> list() { return list; }

  /** The items as an array of the element class. */
  @SuppressWarnings("unchecked")
  public T[] trim() { return list.toArray((T[])java.lang.reflect.Array.newInstance(of, list.size())); }

  private final Class<T> of;
  private final ArrayList<T> list = new ArrayList<>();
}
