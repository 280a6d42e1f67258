// Stand-in for Niagara's javax.baja.ui.table.DynamicTableModel: a view of a root model that shows some of its columns and sorts its rows.
package javax.baja.ui.table;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class DynamicTableModel
  extends TableModel
{
  public DynamicTableModel(TableModel root) { this(root, null); }
  public DynamicTableModel(TableModel root, int[] columns)
  {
    this.root = root;
    if (columns == null) { columns = new int[root.getColumnCount()]; for (int i = 0; i < columns.length; i++) columns[i] = i; }
    this.columns = columns;
  }

  public TableModel getRootModel() { return root; }
  public int toRootColumnIndex(int col) { return columns[col]; }
  public int toRootRowIndex(int row) { return order == null || row >= order.size() ? row : order.get(row); }

  public int getRowCount() { return root.getRowCount(); }
  public int getColumnCount() { return columns.length; }
  public String getColumnName(int col) { return root.getColumnName(columns[col]); }
  public Object getValueAt(int row, int col) { return root.getValueAt(toRootRowIndex(row), columns[col]); }

  /** Sorts the rows by a column's values (numbers and times by value, others by text). */
  public void sortByColumn(int col, boolean ascending)
  {
    List<Integer> l = new ArrayList<>();
    for (int r = 0; r < root.getRowCount(); r++) l.add(r);
    Comparator<Integer> c = (a, b) -> compare(root.getValueAt(a, columns[col]), root.getValueAt(b, columns[col]));
    l.sort(ascending ? c : c.reversed());
    order = l;
    sortColumn = col;
    sortAscending = ascending;
    if (getTable() != null) getTable().sorted(col, ascending);
    updateTable();
  }

  @SuppressWarnings({ "unchecked", "rawtypes" })
  private static int compare(Object a, Object b)
  {
    if (a instanceof javax.baja.sys.BINumeric && b instanceof javax.baja.sys.BINumeric) return Double.compare(((javax.baja.sys.BINumeric)a).getNumeric(), ((javax.baja.sys.BINumeric)b).getNumeric());
    if (a instanceof javax.baja.sys.BAbsTime && b instanceof javax.baja.sys.BAbsTime) return ((javax.baja.sys.BAbsTime)a).compareTo((javax.baja.sys.BAbsTime)b);
    if (a instanceof Comparable && a.getClass() == (b == null ? null : b.getClass())) return ((Comparable)a).compareTo(b);
    return String.valueOf(a).compareTo(String.valueOf(b));
  }

  private final TableModel root;
  private final int[] columns;
  private List<Integer> order;
  private int sortColumn = -1;
  private boolean sortAscending = true;
}
