// Stand-in for Niagara's javax.baja.collection.Tables: table helpers.
package javax.baja.collection;

public final class Tables
{
  /** True when the table has at least one row. */
  public static boolean hasRows(BITable<?> t)
  {
    try (TableCursor<?> c = t.cursor()) { return c.next(); }
  }
}
