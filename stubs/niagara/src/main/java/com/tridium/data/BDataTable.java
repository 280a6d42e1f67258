// Stand-in for Niagara's com.tridium.data.BDataTable: a table built column by column and row by row (startRows, startRow, set..., endRow, endRows).
package com.tridium.data;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BITable;
import javax.baja.collection.BasicColumn;
import javax.baja.collection.BasicColumnList;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BDataTable
  extends BObject
  implements BIRandomAccessTable<BDataTable.BDataRow>
{
  public void addColumn(String name, String displayName, Type type, int flags, BFacets facets) { cols.add(new BasicColumn(name, displayName, type, flags, facets)); }

  public void startRows() { rows.clear(); }
  public void startRow() { cur = new BDataRow(this, new BIObject[cols.size()]); }
  /** Sets the next cell of the current row. */
  public void set(BValue value, BFacets facets) { cur.cells[cur.n++] = value; }
  public void endRow() { rows.add(cur); cur = null; }
  public void endRows() { }

  public ColumnList getColumns() { return new BasicColumnList(cols); }
  public int size() { return rows.size(); }
  public Row<BDataRow> get(int i) { return rows.get(i); }
  public TableCursor<BDataRow> cursor()
  {
    BDataTable t = this;
    return new TableCursor<BDataRow>()
    {
      int i = -1;
      public boolean next() { return ++i < rows.size(); }
      public BDataRow get() { return rows.get(i); }
      public Row<BDataRow> row() { return rows.get(i); }
      public BITable<BDataRow> getTable() { return t; }
    };
  }

  /** A row of a data table. */
  public static class BDataRow
    extends BObject
    implements Row<BDataRow>
  {
    BDataRow(BDataTable t, BIObject[] cells) { this.t = t; this.cells = cells; }
    public BDataRow rowObject() { return this; }
    public BIObject cell(Column c) { return cells[t.cols.indexOf(c) >= 0 ? t.cols.indexOf(c) : index(c.getName())]; }
    private int index(String name) { for (int i = 0; i < t.cols.size(); i++) if (t.cols.get(i).getName().equals(name)) return i; return -1; }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BDataRow.class);
    private final BDataTable t;
    final BIObject[] cells;
    int n;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDataTable.class);

  private final List<Column> cols = new ArrayList<>();
  private final List<BDataRow> rows = new ArrayList<>();
  private BDataRow cur;
}
