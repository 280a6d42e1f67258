// Stand-in for Niagara's com.tridium.workbench.nav.BNavContainerView: a view listing a nav node's children in a table (name, display name, ord) under a title.
package com.tridium.workbench.nav;

import javax.baja.nav.BINavNode;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableController;
import javax.baja.ui.table.TableModel;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.view.BWbView;

public class BNavContainerView
  extends BWbView
{
  protected void doLoadValue(BObject value, Context cx) throws Exception
  {
    BINavNode node = (BINavNode)value;
    table = makeNavTable(node);
    setContent(new BTitlePane(node.getNavDisplayName(cx), table));
  }

  /** The table of the node's children (fills rows). */
  protected BTable makeNavTable(BINavNode container)
  {
    BINavNode[] kids = container.getNavChildren();
    rows = new Row[kids.length];
    for (int i = 0; i < kids.length; i++) rows[i] = new Row(kids[i]);
    return new BTable(new Model(this), new Controller(this));
  }

  /** One child. */
  public static class Row
  {
    public Row(BINavNode node) { this.node = node; }
    private final BINavNode node;
  }

  /** The rows of the view: name, display name and ord of each child. */
  public static class Model
    extends TableModel
  {
    public Model(BNavContainerView view) { this.view = view; }
    public int getRowCount() { return view.rows == null ? 0 : view.rows.length; }
    public int getColumnCount() { return 3; }
    public String getColumnName(int c) { return c == 0 ? "Name" : c == 1 ? "Display Name" : "Ord"; }
    public Object getValueAt(int r, int c)
    {
      BINavNode n = view.rows[r].node;
      return c == 0 ? n.getNavName() : c == 1 ? n.getNavDisplayName(null) : n.getNavOrd();
    }
    private final BNavContainerView view;
  }

  public static class Controller
    extends TableController
  {
    public Controller(BNavContainerView view) { this.view = view; }
    protected final BNavContainerView view;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BNavContainerView.class);

  protected Row[] rows;
  private BTable table;
}
