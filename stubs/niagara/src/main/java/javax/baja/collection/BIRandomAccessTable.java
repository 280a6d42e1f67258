// Stand-in for Niagara's javax.baja.collection.BIRandomAccessTable: a table whose rows can be read by index.
package javax.baja.collection;

import javax.baja.sys.BIObject;

public interface BIRandomAccessTable<T extends BIObject>
  extends BITable<T>
{
  int size();
  Row<T> get(int index);
}
