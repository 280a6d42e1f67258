// Stand-in for Niagara's com.tridium.workbench.util.BCollectionTable: a view showing a BITable in a titled table.
package com.tridium.workbench.util;

import javax.baja.collection.BITable;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.table.BTable;
import javax.baja.ui.util.BTitlePane;
import javax.baja.workbench.view.BWbView;

public class BCollectionTable
  extends BWbView
{
  public BCollectionTable()
  {
    table = new BTable(new CollectionTableModel());
    setContent(new BTitlePane("", table));
  }

  public CollectionTableModel getModel() { return (CollectionTableModel)table.getModel(); }

  protected void doLoadValue(BObject v, Context cx) { getModel().setCollection((BITable)v); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BCollectionTable.class);
  private final BTable table;
}
