// Stand-in for Niagara's javax.baja.chart.TableSeries: the (x, y) points read from two columns of a table; an interpolated tail repeats the last value up to now.
package javax.baja.chart;

import java.util.ArrayList;
import java.util.List;

import javax.baja.collection.BITable;
import javax.baja.collection.Column;
import javax.baja.collection.TableCursor;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIObject;

public class TableSeries
{
  public TableSeries(String name, BITable<?> table, String xColumn, String yColumn)
  {
    this.name = name; this.table = table; this.xColumn = xColumn; this.yColumn = yColumn;
  }

  public String getName() { return name; }
  public void setInterpolateTail(boolean b) { interpolateTail = b; }
  public boolean getInterpolateTail() { return interpolateTail; }

  /** The points: {x, y} for each row, plus (now, last y) when the tail is interpolated. */
  public List<BIObject[]> getPoints()
  {
    List<BIObject[]> l = new ArrayList<>();
    Column x = table.getColumns().get(xColumn), y = table.getColumns().get(yColumn);
    try (TableCursor<?> c = table.cursor())
    {
      while (c.next()) l.add(new BIObject[] { c.cell(x), c.cell(y) });
    }
    if (interpolateTail && !l.isEmpty()) l.add(new BIObject[] { BAbsTime.now(), l.get(l.size() - 1)[1] });
    return l;
  }

  private final String name, xColumn, yColumn;
  private final BITable<?> table;
  private boolean interpolateTail;
}
