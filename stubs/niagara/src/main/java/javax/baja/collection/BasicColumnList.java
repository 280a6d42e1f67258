// Stand-in for the host's plain column list (javax.baja.collection).
package javax.baja.collection;

import java.util.List;

public class BasicColumnList
  implements ColumnList
{
  public BasicColumnList(List<? extends Column> cols) { this.cols = cols.toArray(new Column[0]); }
  public int size() { return cols.length; }
  public Column get(int i) { return cols[i]; }
  public Column get(String name) { for (Column c : cols) if (c.getName().equals(name)) return c; return null; }
  public Column[] list() { return cols.clone(); }
  private final Column[] cols;
}
