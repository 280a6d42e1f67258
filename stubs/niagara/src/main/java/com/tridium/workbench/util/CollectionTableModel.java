// Stand-in for Niagara's com.tridium.workbench.util.CollectionTableModel: a table model over a BITable, its rows read
// through the table's cursor when the collection is set.
package com.tridium.workbench.util;

import java.util.ArrayList;
import java.util.List;
import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BIObject;
import javax.baja.ui.table.TableModel;

public class CollectionTableModel
  extends TableModel
{
  public CollectionTableModel() { }
  public CollectionTableModel(BITable<? extends BIObject> t) { setCollection(t); }

  public CollectionTableModel(BITable<? extends BIObject> t, javax.baja.sys.Context cx) { this(t); }

  /** The table shown, read by row index (a table that is not random access is read from the rows taken). */
  @SuppressWarnings({ "unchecked", "rawtypes" })
  public javax.baja.collection.BIRandomAccessTable getBITable()
  {
    if (table == null || table instanceof javax.baja.collection.BIRandomAccessTable) return (javax.baja.collection.BIRandomAccessTable)table;
    BITable t = table;
    return new javax.baja.collection.BIRandomAccessTable()
    {
      public ColumnList getColumns() { return t.getColumns(); }
      public TableCursor cursor() { return t.cursor(); }
      public int size() { return rows.size(); }
      public javax.baja.collection.Row get(int i)
      {
        TableCursor c = t.cursor();
        for (int n = 0; n <= i; n++) c.next();
        return c.row();
      }
      public javax.baja.sys.Type getType() { return t.getType(); }
    };
  }

  public void setCollection(BITable<? extends BIObject> t)
  {
    table = t;
    rows.clear();
    cols = t == null ? new Column[0] : t.getColumns().list();
    if (t != null)
    {
      try (TableCursor<? extends BIObject> c = t.cursor())
      {
        while (c.next())
        {
          BIObject[] row = new BIObject[cols.length];
          for (int i = 0; i < cols.length; i++) row[i] = c.cell(cols[i]);
          rows.add(row);
        }
      }
    }
    updateTable();
  }

  public ColumnList getColumns() { return table == null ? null : table.getColumns(); }
  public int getRowCount() { return rows.size(); }
  public int getColumnCount() { return cols.length; }
  public String getColumnName(int col) { return cols[col].getDisplayName(null); }
  public Object getValueAt(int row, int col) { return rows.get(row)[col]; }

  private BITable<? extends BIObject> table;
  private Column[] cols = new Column[0];
  private final List<BIObject[]> rows = new ArrayList<>();
}
