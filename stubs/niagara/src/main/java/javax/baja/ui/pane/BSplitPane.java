// Stand-in for Niagara's javax.baja.ui.pane.BSplitPane: two widgets side by side or one above the other, split at a percent.
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;
import javax.baja.ui.enums.BOrientation;

public class BSplitPane
  extends BPane
{
  public static final Property orientation = newProperty(0, BOrientation.horizontal, null);
  public static final Property dividerPosition = newProperty(0, 50.0, null);
  public static final Property widget1 = newProperty(0, new BNullWidget(), null);
  public static final Property widget2 = newProperty(0, new BNullWidget(), null);

  public BSplitPane() { }
  public BSplitPane(BOrientation o, double percent) { set(orientation, o); setDouble(dividerPosition, percent); }

  /**
   * Unlike Niagara's BSplitPane, no getter here reads back the orientation, the divider position
   * or either widget.
   */
  public void setWidget1(BWidget w) { setWidget(widget1, w); }
  public void setWidget2(BWidget w) { setWidget(widget2, w); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSplitPane.class);
}
