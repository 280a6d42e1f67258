// Stand-in for Niagara's javax.baja.collection.TableCursor: walks the rows of a table; cell reads a column of the current row.
package javax.baja.collection;

import javax.baja.sys.BIObject;
import javax.baja.sys.Cursor;

public interface TableCursor<T extends BIObject>
  extends Cursor<T>
{
  Row<T> row();
  default BIObject cell(Column column) { return row().cell(column); }
}
