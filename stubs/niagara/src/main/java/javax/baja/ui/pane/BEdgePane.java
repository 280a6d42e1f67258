// Stand-in for Niagara's javax.baja.ui.pane.BEdgePane: widgets at the top, bottom, left, right and center.
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;

public class BEdgePane
  extends BPane
{
  public static final Property top = newProperty(0, new BNullWidget(), null);
  public static final Property left = newProperty(0, new BNullWidget(), null);
  public static final Property center = newProperty(0, new BNullWidget(), null);
  public static final Property right = newProperty(0, new BNullWidget(), null);
  public static final Property bottom = newProperty(0, new BNullWidget(), null);

  /**
   * Unlike Niagara's BEdgePane, this stub has getters only for top and center, not for left, right
   * or bottom.
   */
  public BWidget getTop() { return (BWidget)get(top); }
  public BWidget getCenter() { return (BWidget)get(center); }
  public void setTop(BWidget w) { setWidget(top, w); }
  public void setLeft(BWidget w) { setWidget(left, w); }
  public void setCenter(BWidget w) { setWidget(center, w); }
  public void setRight(BWidget w) { setWidget(right, w); }
  public void setBottom(BWidget w) { setWidget(bottom, w); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BEdgePane.class);
}
