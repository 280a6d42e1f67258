// Stand-in for Niagara's javax.baja.ui.table.TableModel: rows and columns that a BTable shows.
package javax.baja.ui.table;

public abstract class TableModel
{
  public abstract int getRowCount();
  public abstract int getColumnCount();
  public abstract String getColumnName(int col);
  public abstract Object getValueAt(int row, int col);

  public BTable getTable() { return table; }

  /** Sorts the rows by a column (a plain model keeps its order). */
  public void sortByColumn(int col, boolean ascending) { }

  /** Tells the table the rows changed. */
  public void updateTable() { if (table != null) table.fire(BTable.tableModified, null, null); }

  BTable table;
}
