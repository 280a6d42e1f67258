// Stand-in for Niagara's javax.baja.ui.pane.BGridPane: child widgets (its dynamic properties) laid out in rows of a number of columns.
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;

public class BGridPane
  extends BPane
{
  public static final Property columnCount = newProperty(0, 2, null);
  public static final Property rowGap = newProperty(0, 4, null);
  public static final Property columnGap = newProperty(0, 4, null);
  public static final Property stretchColumn = newProperty(0, -1, null);
  public static final Property columnAlign = newProperty(0, BHalign.left, null);
  public static final Property halign = newProperty(0, BHalign.center, null);
  public static final Property valign = newProperty(0, BValign.center, null);

  public BGridPane() { }
  public BGridPane(int columns) { setInt(columnCount, columns); }
  public BGridPane(int columns, BWidget[] kids)
  {
    this(columns);
    for (BWidget w : kids) add(null, w);
  }

  public int getColumnCount() { return getInt(columnCount); }
  public void setRowGap(int g) { setInt(rowGap, g); }
  public void setColumnGap(int g) { setInt(columnGap, g); }
  /**
   * This stub has an empty body, so column widths are never made uniform, unlike Niagara's
   * BGridPane, where this setting changes the layout.
   */
  public void setUniformColumnWidth(boolean b) { }
  public void setRowAlign(BValign a) { set(valign, a); }
  /**
   * This stub has an empty body and ignores the flag, unlike Niagara's BGridPane, where it turns
   * row coloring on or off.
   */
  public void setColorRows(boolean b) { }
  /** Adds a cell (the constraint is unused). */
  public javax.baja.sys.Property add(String name, BWidget w, Object constraint) { return add(name, w); }
  public void setStretchColumn(int c) { setInt(stretchColumn, c); }
  public void setColumnAlign(BHalign a) { set(columnAlign, a); }
  public void setHalign(BHalign a) { set(halign, a); }
  public void setValign(BValign a) { set(valign, a); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGridPane.class);
}
