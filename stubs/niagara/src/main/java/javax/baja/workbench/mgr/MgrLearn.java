// Stand-in for Niagara's javax.baja.workbench.mgr.MgrLearn: the discovered objects (roots) of a manager, shown in the
// learn table with the learn's columns; a user selects rows there (getTable().select) before Add.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import javax.baja.gx.BImage;
import javax.baja.sys.BComponent;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

public abstract class MgrLearn
{
  public MgrLearn(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected abstract MgrColumn[] makeColumns();
  protected boolean hasDynamicColumns() { return false; }
  public MgrColumn[] getColumns() { if (columns == null) columns = makeColumns(); return columns; }

  /** The bar showing the discovery job, or null when discovery runs no job. */
  protected BWidget makeJobBar() { return null; }

  public BImage getIcon(Object discovery) { return null; }
  public boolean hasChildren(Object discovery) { return false; }
  public Object[] getChildren(Object discovery) { return new Object[0]; }
  public boolean isDepthExpandable(int depth) { return false; }

  /** The types a discovered object can be added as; the first is the default. */
  public abstract MgrTypeInfo[] toTypes(Object discovery);

  /** Whether an existing component stands for the discovered object. */
  public boolean isExisting(Object discovery, BComponent component) { return false; }

  /** Fills a new row (its component and name) from a discovered object. */
  public abstract void toRow(Object discovery, MgrEditRow row) throws Exception;

  /** Shows new discovered objects (dynamic columns are made again). */
  public void updateRoots(Object[] roots)
  {
    this.roots = new ArrayList<>(Arrays.asList(roots));
    if (hasDynamicColumns()) columns = makeColumns();
    table.setModel(tableModel);
    tableModel.updateTable();
  }

  public BTable getTable() { return table; }

  /** The discovered objects selected in the learn table. */
  public Object[] getSelectedRoots()
  {
    List<Object> l = new ArrayList<>();
    for (int r : table.getSelectedRows()) if (r < roots.size()) l.add(roots.get(r));
    return l.toArray();
  }

  private final TableModel tableModel = new TableModel()
  {
    public int getRowCount() { return roots.size(); }
    public int getColumnCount() { return getColumns().length; }
    public String getColumnName(int col) { return getColumns()[col].getDisplayName(); }
    public Object getValueAt(int row, int col) { return getColumns()[col].toDisplayString(roots.get(row), null); }
  };

  private final BAbstractManager manager;
  private final BTable table = new BTable(tableModel);
  private List<Object> roots = new ArrayList<>();
  private MgrColumn[] columns;
}
