// Stand-in for Niagara's javax.baja.ui.pane.BBorderPane: one widget inside a border, margins and fill.
package javax.baja.ui.pane;

import javax.baja.gx.BBrush;
import javax.baja.gx.BInsets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;

public class BBorderPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);
  public static final Property border = newProperty(0, BBorder.NULL, null);
  public static final Property padding = newProperty(0, BInsets.NULL, null);
  public static final Property fill = newProperty(0, BBrush.NULL, null);

  public BBorderPane() { }
  public BBorderPane(BWidget w) { setContent(w); }
  public BBorderPane(BWidget w, double top, double right, double bottom, double left) { this(w, BInsets.make(top, right, bottom, left)); }
  public BBorderPane(BWidget w, BInsets insets) { this(w, BBorder.NULL, insets); }
  public BBorderPane(BWidget w, BBorder b, BInsets insets) { setContent(w); set(border, b); set(padding, insets); }

  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget w) { setWidget(content, w); }
  /**
   * Unlike Niagara's BBorderPane, the border, padding and fill can be set here, but no getter
   * reads them back.
   */
  public void setFill(BBrush b) { set(fill, b); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBorderPane.class);
}
