// Stand-in for Niagara's javax.baja.collection.Row: one row of a table: its object and its cells.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface Row<T extends BIObject>
{
  T rowObject();
  BIObject cell(Column column);
}
