// Stand-in for Niagara's javax.baja.ui.list.BList: a list of items (any objects, shown by toString) with a selection.
package javax.baja.ui.list;

import java.util.ArrayList;
import java.util.List;
import javax.baja.gx.BImage;
import javax.baja.sys.Sys;
import javax.baja.sys.Topic;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BList
  extends BWidget
{
  public static final Topic selectionModified = newTopic(0, null);

  public void addItem(Object item) { addItem(null, item); }
  public void addItem(BImage icon, Object item) { items.add(item); }
  public void removeAllItems() { items.clear(); selected.clear(); }
  public int getItemCount() { return items.size(); }
  public Object getItem(int i) { return items.get(i); }
  public Object[] getItems() { return items.toArray(); }

  public boolean isSelected(int i) { return selected.contains(items.get(i)); }

  /** A user's (un)selecting of an item (checking its box in a check list). */
  public void setSelected(int i, boolean s)
  {
    Object item = items.get(i);
    if (s && !selected.contains(item)) selected.add(item);
    if (!s) selected.remove(item);
    fire(selectionModified, null, null);
  }

  /** The selected items in list order. */
  public Object[] getSelectedItems()
  {
    List<Object> l = new ArrayList<>();
    for (Object o : items) if (selected.contains(o)) l.add(o);
    return l.toArray();
  }

  public String describe()
  {
    StringBuilder sb = new StringBuilder("[");
    for (int i = 0; i < items.size(); i++) sb.append(i == 0 ? "" : ", ").append(isSelected(i) ? "*" : "").append(items.get(i));
    return sb.append(']').toString();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BList.class);
  private final List<Object> items = new ArrayList<>();
  private final List<Object> selected = new ArrayList<>();
}
