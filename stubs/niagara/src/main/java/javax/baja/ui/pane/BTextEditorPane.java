// Stand-in for Niagara's javax.baja.ui.pane.BTextEditorPane: a pane holding a text editor.
package javax.baja.ui.pane;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BPane;
import javax.baja.ui.BWidget;
import javax.baja.ui.text.BTextEditor;

public class BTextEditorPane
  extends BPane
{
  public static final Property content = newProperty(0, new BNullWidget(), null);

  public BTextEditorPane() { }
  public BTextEditorPane(BTextEditor editor) { setContent(editor); }

  public BWidget getContent() { return (BWidget)get(content); }
  public void setContent(BWidget editor) { setWidget(content, editor); }
  public BTextEditor getEditor() { return getContent() instanceof BTextEditor ? (BTextEditor)getContent() : null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTextEditorPane.class);
}
