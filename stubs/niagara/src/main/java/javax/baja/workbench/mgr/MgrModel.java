// Stand-in for Niagara's javax.baja.workbench.mgr.MgrModel: the rows of a manager (the child components of the value it
// views that it accepts), its columns and the types it creates; the rows are shown in a BTable.
package javax.baja.workbench.mgr;

import java.util.ArrayList;
import java.util.List;
import javax.baja.sys.BComponent;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;

public abstract class MgrModel
{
  public MgrModel(BAbstractManager manager) { this.manager = manager; }

  public BAbstractManager getManager() { return manager; }

  protected abstract MgrColumn[] makeColumns();
  public MgrColumn[] getColumns() { if (columns == null) columns = makeColumns(); return columns; }

  public MgrTypeInfo[] getNewTypes() { return new MgrTypeInfo[0]; }

  /** How deep below the viewed component the manager subscribes (so the points below it run). */
  public int getSubscribeDepth() { return 1; }

  /** Whether a child component is one of this manager's rows. */
  public boolean accept(BComponent c) { return true; }

  public BComponent newInstance(MgrTypeInfo type) throws Exception { return type.newInstance(); }

  /** Reads the rows from the viewed component and subscribes it to the subscribe depth. */
  public void load(BComponent container)
  {
    unsubscribe();
    this.container = container;
    subscribe(container, getSubscribeDepth());
    refresh();
  }

  /** Reads the rows again (after an add or a remove). */
  public void refresh()
  {
    rows.clear();
    if (container != null) for (BComponent c : container.getChildComponents()) if (accept(c)) rows.add(c);
    tableModel.updateTable();
  }

  public BComponent[] getRows() { return rows.toArray(new BComponent[0]); }
  public BComponent getRow(int i) { return rows.get(i); }
  public BTable getTable() { return table; }

  private void subscribe(BComponent c, int depth)
  {
    c.subscribe();
    subscribed.add(c);
    if (depth > 1) for (BComponent kid : c.getChildComponents()) subscribe(kid, depth - 1);
  }

  void unsubscribe()
  {
    for (BComponent c : subscribed) c.unsubscribe();
    subscribed.clear();
  }

  private final TableModel tableModel = new TableModel()
  {
    public int getRowCount() { return rows.size(); }
    public int getColumnCount() { return getColumns().length; }
    public String getColumnName(int col) { return getColumns()[col].getDisplayName(); }
    public Object getValueAt(int row, int col) { return getColumns()[col].toDisplayString(rows.get(row), null); }
  };

  private final BAbstractManager manager;
  private final BTable table = new BTable(tableModel);
  private final List<BComponent> rows = new ArrayList<>();
  private final List<BComponent> subscribed = new ArrayList<>();
  private MgrColumn[] columns;
  private BComponent container;
}
