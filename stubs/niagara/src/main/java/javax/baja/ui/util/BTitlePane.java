// Stand-in for Niagara's javax.baja.ui.util.BTitlePane: a widget under a title.
package javax.baja.ui.util;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;

public class BTitlePane
  extends BPane
{
  public static final Property title = newProperty(0, "", null);
  public static final Property content = newProperty(0, new BNullWidget(), null);

  public BTitlePane() { }
  public BTitlePane(String t, BWidget w) { setTitle(t); setContent(w); }

  /** A title pane over a table that also counts its rows ("25 Records"). */
  public static BTitlePane makePane(String title, BWidget content, String itemsLabel)
  {
    BTitlePane p = new BTitlePane(title, content);
    p.itemsLabel = itemsLabel;
    return p;
  }

  /** The table's rows changed: the count is taken again. */
  public void tableModified()
  {
    BWidget c = getContent();
    if (c instanceof javax.baja.ui.table.BTable && ((javax.baja.ui.table.BTable)c).getModel() != null)
      count = ((javax.baja.ui.table.BTable)c).getModel().getRowCount() + " " + itemsLabel;
  }
  private String itemsLabel = "";
  private String count = "";

  public String getTitle() { return getString(title); }
  public void setTitle(String t) { setString(title, t == null ? "" : t); }
  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget w) { setWidget(content, w); }

  public String describe() { return count.isEmpty() ? getTitle() : getTitle() + " (" + count + ")"; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTitlePane.class);
}
