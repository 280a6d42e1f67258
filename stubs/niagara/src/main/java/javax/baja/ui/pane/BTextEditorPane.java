// Stand-in for Niagara's javax.baja.ui.pane.BTextEditorPane: a pane holding a text editor.
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;

public class BTextEditorPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);

  public BTextEditorPane() { }

  public void setContent(BWidget editor) { setWidget(content, editor); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditorPane.class);
}
