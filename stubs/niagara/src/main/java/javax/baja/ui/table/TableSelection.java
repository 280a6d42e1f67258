// Stand-in for Niagara's javax.baja.ui.table.TableSelection: the selected rows of a table.
package javax.baja.ui.table;

import java.util.TreeSet;

public class TableSelection
{
  TableSelection(BTable table) { this.table = table; }
  public int[] getRows() { return rows.stream().mapToInt(Integer::intValue).toArray(); }
  public boolean isEmpty() { return rows.isEmpty(); }
  public void select(int row) { if (!table.isMultipleSelection()) rows.clear(); rows.add(row); changed(); }
  public void select(int from, int to) { for (int r = from; r <= to; r++) rows.add(r); changed(); }
  public void deselectAll() { if (rows.isEmpty()) return; rows.clear(); changed(); }
  private void changed() { table.fire(BTable.selectionModified, null, null); }
  final TreeSet<Integer> rows = new TreeSet<>();
  private final BTable table;
}
