// Stand-in for Niagara's javax.baja.ui.table.BTable: a table showing its model; the selection is a set of row indexes.
package javax.baja.ui.table;

import java.util.TreeSet;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BTable
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0, null);
  public static final Topic tableModified = newTopic(0, null);

  public BTable() { controller.table = this; }
  public BTable(TableModel model) { this(); setModel(model); }
  public BTable(TableModel model, TableController c) { this(model); setController(c); }

  public TableModel getModel() { return model; }
  public void setModel(TableModel m) { model = m; if (m != null) m.table = this; selection.clear(); }

  /** A user's selecting of rows. */
  public void select(int... rows)
  {
    selection.clear();
    for (int r : rows) selection.add(r);
    fire(selectionModified, null, null);
  }

  public int[] getSelectedRows() { return selection.stream().mapToInt(Integer::intValue).toArray(); }

  /** The cell as shown. */
  public String getCellText(int row, int col) { return String.valueOf(model.getValueAt(row, col)); }

  /** The header and one line a row, cells separated by " | ". */
  public String describe()
  {
    if (model == null) return "";
    StringBuilder sb = new StringBuilder();
    for (int c = 0; c < model.getColumnCount(); c++) sb.append(c == 0 ? "" : " | ").append(model.getColumnName(c));
    for (int r = 0; r < model.getRowCount(); r++)
    {
      sb.append('\n');
      for (int c = 0; c < model.getColumnCount(); c++) sb.append(c == 0 ? "" : " | ").append(getCellText(r, c));
    }
    return sb.toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTable.class);
  private TableModel model;

  /** The selected rows. */
  public TableSelection getSelection() { return tableSelection; }
  public void setMultipleSelection(boolean b) { multiple = b; }
  public boolean isMultipleSelection() { return multiple; }

  public TableController getController() { return controller; }
  public void setController(TableController c) { controller = c; if (c != null) c.table = this; }

  /** A user's click on a column header: sorts the model by it (again: the other way). */
  public void sortByColumn(int col, boolean ascending) { if (model != null) model.sortByColumn(col, ascending); sorted(col, ascending); }
  void sorted(int col, boolean ascending) { sortColumn = col; sortAscending = ascending; }
  public int getSortColumn() { return sortColumn; }
  public boolean isSortAscending() { return sortAscending; }
  public void sizeColumnsToFit() { }

  private final TableSelection tableSelection = new TableSelection(this);
  private final TreeSet<Integer> selection = tableSelection.rows;
  private TableController controller = new TableController();
  private boolean multiple, sortAscending = true;
  private int sortColumn = -1;
}
