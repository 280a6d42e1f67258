// Stand-in for Niagara's com.tridium.history.collection.BRecordTable: history records as a table; the columns are the record's properties (value with the history's facets).
package com.tridium.history.collection;

import java.util.ArrayList;
import java.util.List;

import com.tridium.history.util.BICombinableHistory;

import javax.baja.collection.BIRandomAccessTable;
import javax.baja.collection.BasicColumn;
import javax.baja.collection.BasicColumnList;
import javax.baja.collection.Column;
import javax.baja.collection.ColumnList;
import javax.baja.collection.Row;
import javax.baja.collection.TableCursor;
import javax.baja.collection.BITable;
import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryRecord;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BIObject;
import javax.baja.sys.BObject;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BRecordTable
  extends BObject
  implements BIRandomAccessTable<BHistoryRecord>, BICombinableHistory
{
  public BRecordTable(BHistoryConfig config, List<? extends BHistoryRecord> records)
  {
    this.config = config;
    this.records = new ArrayList<>(records);
    List<Column> cols = new ArrayList<>();
    BHistoryRecord proto = config.makeRecord();
    for (Property p : proto.getPropertiesArray())
    {
      BFacets f = p.getName().equals("value") ? config.getValueFacets() : BFacets.NULL;
      Type type = p.getType();
      if (type == BBoolean.TYPE)
      {
        // a boolean column shows as the enum of its false/true texts; origType keeps the record's type
        BEnumRange range = BEnumRange.make(new int[] { 0, 1 }, new String[] { f.gets(BFacets.FALSE_TEXT, "false"), f.gets(BFacets.TRUE_TEXT, "true") });
        f = BFacets.make(BFacets.make(BFacets.RANGE, range), BFacets.make("origType", BBoolean.TYPE.toString()));
        f = BFacets.make(config.getValueFacets(), f);
        type = BDynamicEnum.TYPE;
      }
      String display = p.getName().replaceAll("([a-z])([A-Z])", "$1 $2");
      cols.add(new BasicColumn(p.getName(), Character.toUpperCase(display.charAt(0)) + display.substring(1), type, 0, f));
    }
    columns = new BasicColumnList(cols);
  }

  public BHistoryConfig getConfig() { return config; }
  public List<BHistoryRecord> getRecords() { return records; }

  public ColumnList getColumns() { return columns; }
  public int size() { return records.size(); }
  public Row<BHistoryRecord> get(int i) { return row(records.get(i)); }

  public TableCursor<BHistoryRecord> cursor()
  {
    BRecordTable t = this;
    return new TableCursor<BHistoryRecord>()
    {
      int i = -1;
      public boolean next() { return ++i < records.size(); }
      public BHistoryRecord get() { return records.get(i); }
      public Row<BHistoryRecord> row() { return BRecordTable.row(records.get(i)); }
      public BITable<BHistoryRecord> getTable() { return t; }
    };
  }

  static Row<BHistoryRecord> row(BHistoryRecord r)
  {
    return new Row<BHistoryRecord>()
    {
      public BHistoryRecord rowObject() { return r; }
      public BIObject cell(Column c)
      {
        BIObject v = r.get(c.getName());
        if (v instanceof BBoolean && c.getType() == BDynamicEnum.TYPE)
          return BDynamicEnum.make(((BBoolean)v).getBoolean() ? 1 : 0, (BEnumRange)c.getFacets().get(BFacets.RANGE));
        return v;
      }
    };
  }

  public boolean isEmpty() { return records.isEmpty(); }
  public BAbsTime lastTimestamp() { return records.isEmpty() ? BAbsTime.NULL : records.get(records.size() - 1).getTimestamp(); }

  /** This table's records followed by the other's. */
  public BRecordTable combine(BRecordTable other)
  {
    List<BHistoryRecord> l = new ArrayList<>(records);
    l.addAll(other.records);
    return new BRecordTable(config, l);
  }

  public String toString() { return records.size() + " records"; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRecordTable.class);

  private final BHistoryConfig config;
  private final List<BHistoryRecord> records;
  private final ColumnList columns;
}
