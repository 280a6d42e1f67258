// Stand-in for Niagara's javax.baja.nre.util.SortUtil: sorts an array of keys and moves the values array the same way.
package javax.baja.nre.util;

import java.util.Arrays;
import java.util.Comparator;

public final class SortUtil
{
  /** Sorts comparable objects in their natural order (enums by ordinal). */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(Object[] a)
  {
    Arrays.sort(a, (x, y) -> x instanceof javax.baja.sys.BEnum && y instanceof javax.baja.sys.BEnum
      ? Integer.compare(((javax.baja.sys.BEnum)x).getOrdinal(), ((javax.baja.sys.BEnum)y).getOrdinal()) : ((Comparable)x).compareTo(y));
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  public static void sort(Object[] keys, Object[] values, Comparator c)
  {
    Object[] k = keys.clone(), v = values.clone();
    Integer[] order = new Integer[k.length];
    for (int i = 0; i < order.length; i++) order[i] = i;
    Arrays.sort(order, (a, b) -> c.compare(k[a], k[b]));
    for (int i = 0; i < order.length; i++) { keys[i] = k[order[i]]; values[i] = v[order[i]]; }
  }
}
