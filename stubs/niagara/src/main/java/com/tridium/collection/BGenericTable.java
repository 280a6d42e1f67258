// Stand-in for Niagara's com.tridium.collection.BGenericTable: a table over an array of components; columns are their properties.
package com.tridium.collection;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.baja.collection.BITable;
import javax.baja.collection.BasicColumn;
import javax.baja.collection.BasicColumnList;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.IFilter;

public class BGenericTable
  extends BObject
  implements BITable<BComponent>
{
  public BGenericTable() { this(new BComponent[0]); }
  public BGenericTable(BComponent[] rows) { this.rows = rows.clone(); }

  public BComponent[] list() { return rows.clone(); }
  public int size() { return rows.length; }
  public BComponent get(int i) { return rows[i]; }

  /** One column per property name, in the order the rows first hold them. */
  public ColumnList getColumns()
  {
    Map<String, Column> cols = new LinkedHashMap<>();
    for (BComponent r : rows)
      for (Property p : r.getPropertiesArray())
      {
        BValue v = r.get(p);
        cols.putIfAbsent(p.getName(), new BasicColumn(p.getName(), r.getDisplayName(p, null), v == null ? BValue.TYPE : v.getType(), 0, p.getFacets()));
      }
    return new BasicColumnList(new ArrayList<>(cols.values()));
  }

  /** The rows that the filter accepts. */
  public BGenericTable filter(IFilter f)
  {
    List<BComponent> l = new ArrayList<>();
    for (BComponent r : rows) if (f.accept(r)) l.add(r);
    return new BGenericTable(l.toArray(new BComponent[0]));
  }

  public TableCursor<BComponent> cursor()
  {
    return new TableCursor<BComponent>()
    {
      public boolean next() { return ++i < rows.length; }
      public BComponent get() { return rows[i]; }
      public BITable<BComponent> getTable() { return BGenericTable.this; }
      public Row<BComponent> row()
      {
        BComponent r = rows[i];
        return new Row<BComponent>()
        {
          public BComponent rowObject() { return r; }
          public BIObject cell(Column c) { return r.get(c.getName()); }
        };
      }
      int i = -1;
    };
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGenericTable.class);

  private final BComponent[] rows;
}
