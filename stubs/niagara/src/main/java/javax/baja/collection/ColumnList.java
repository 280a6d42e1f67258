// Stand-in for Niagara's javax.baja.collection.ColumnList: the columns of a table, by index or name.
package javax.baja.collection;

public interface ColumnList
{
  int size();
  Column get(int index);
  Column get(String name);
  Column[] list();
}
