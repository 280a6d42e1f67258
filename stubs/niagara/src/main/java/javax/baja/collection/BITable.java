// Stand-in for Niagara's javax.baja.collection.BITable: a table of rows (each a Baja object) with typed columns, read through a cursor.
package javax.baja.collection;

import javax.baja.sys.BIObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public interface BITable<T extends BIObject>
  extends BIObject
{
  Type TYPE = Sys.loadType(BITable.class);
  ColumnList getColumns();
  TableCursor<T> cursor();
}
