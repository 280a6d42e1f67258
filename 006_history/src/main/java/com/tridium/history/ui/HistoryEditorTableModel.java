package com.tridium.history.ui;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import com.tridium.workbench.util.CollectionTableModel;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.history.BTrendFlags;
import javax.baja.history.BTrendRecord;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BIObject;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;

/**
 * Table model of the history editor: an editable copy of the records of
 * the query result. Edited records are flagged modified (trend flag and
 * row state) until the editor saves them; with outlier params enabled the
 * outlying values are marked.
 */
public class HistoryEditorTableModel
  extends CollectionTableModel
{
  public HistoryEditorTableModel(BITable<? extends BIObject> table)
  {
    if (table != null)
    {
      setCollection(table);
    }
  }

  /** Loads copies of the table's records; nothing is modified. */
  public void setCollection(BITable<? extends BIObject> table)
  {
    records.clear();
    modified.clear();
    if (table != null)
    {
      try (TableCursor<? extends BIObject> c = table.cursor())
      {
        while (c.next())
        {
          records.add((BTrendRecord)((BValue)c.get()).newCopy(true));
        }
      }
    }
    super.setCollection(table);
    computeOutliers();
  }

  public int getRowCount()
  {
    return records.size();
  }

  /** The cell of the edited record (an outlier's value is marked with "*"). */
  public Object getValueAt(int row, int col)
  {
    Column c = getColumns().get(col);
    BValue v = records.get(row).get(c.getName());
    if (c.getName().equals("value") && isOutlier(row))
    {
      return v + " *";
    }
    return v;
  }

  /** The edited record at a row. */
  public BTrendRecord getRecord(int row)
  {
    return records.get(row);
  }

  public boolean isModified(int row)
  {
    return modified.get(row);
  }

  public void clearModified()
  {
    modified.clear();
  }

  /**
   * Sets the hidden flag (when hidden is not null) and the value (when
   * value is not null) of the records at the rows; answers true when a
   * record changed.
   */
  public boolean modifyRecords(int[] rows, BBoolean hidden, BSimple value)
  {
    boolean any = false;
    for (int row : rows)
    {
      BTrendRecord rec = records.get(row);
      BTrendFlags flags = rec.getTrendFlags();
      if (hidden != null && flags.getBit(BTrendFlags.HIDDEN) != hidden.getBoolean())
      {
        flags = BTrendFlags.make(flags, BTrendFlags.HIDDEN, hidden.getBoolean());
        rec.setTrendFlags(flags);
        modified.set(row);
        any = true;
      }
      if (value != null && !value.equals(rec.get(rec.getValueProperty())))
      {
        rec.set(rec.getValueProperty(), value.newCopy(true));
        rec.setTrendFlags(BTrendFlags.make(rec.getTrendFlags(), BTrendFlags.MODIFIED, true));
        modified.set(row);
        any = true;
      }
    }
    if (any)
    {
      computeOutliers();
      updateTable();
    }
    return any;
  }

  public void setOutlierParams(BOutlierParams params)
  {
    this.params = params;
    computeOutliers();
  }

  public boolean isOutlier(int row)
  {
    return outliers.get(row);
  }

  /** Selects the rows whose values are outliers. */
  public void selectOutliers()
  {
    if (getTable() == null)
    {
      return;
    }
    getTable().getSelection().deselectAll();
    for (int i = 0; i < records.size(); i++)
    {
      if (outliers.get(i))
      {
        getTable().getSelection().select(i);
      }
    }
  }

  private void computeOutliers()
  {
    outliers.clear();
    if (params == null)
    {
      return;
    }
    double[] values = new double[records.size()];
    for (int i = 0; i < values.length; i++)
    {
      BValue v = records.get(i).get(records.get(i).getValueProperty());
      values[i] = v instanceof BINumeric ? ((BINumeric)v).getNumeric() : Double.NaN;
    }
    boolean[] o = params.findOutliers(values);
    for (int i = 0; i < o.length; i++)
    {
      if (o[i]) outliers.set(i);
    }
  }

  private final List<BTrendRecord> records = new ArrayList<>();
  private final BitSet modified = new BitSet();
  private final BitSet outliers = new BitSet();
  private BOutlierParams params;
}
