// Stand-in for Niagara's javax.baja.ui.pane.BScrollPane: one widget that scrolls (all of it is held, nothing is clipped).
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;

public class BScrollPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);

  public BScrollPane() { }
  public BScrollPane(BWidget w) { setContent(w); }

  public void setContent(BWidget w) { setWidget(content, w); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BScrollPane.class);
}
