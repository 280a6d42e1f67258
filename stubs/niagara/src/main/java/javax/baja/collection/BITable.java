// Stand-in for Niagara's javax.baja.collection.BITable: a table of rows (each a Baja object) with typed columns, read through a cursor.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface BITable<T extends BIObject>
  extends BIObject
{
  ColumnList getColumns();
  TableCursor<T> cursor();
}
