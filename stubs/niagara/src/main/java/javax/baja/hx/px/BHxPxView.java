// Stand-in for Niagara's javax.baja.hx.px.BHxPxView: serves a widget tree as a web page: loads the views bound to ords
// (BWbViewBinding) as the px runtime does, then writes each widget as HTML (a table's rows, what the others show).
package javax.baja.hx.px;

import javax.baja.hx.HxOp;
import javax.baja.io.HtmlWriter;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.BasicContext;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BNullWidget;
import javax.baja.ui.BWidget;
import javax.baja.ui.table.BTable;
import javax.baja.ui.table.TableModel;
import javax.baja.workbench.view.BWbView;
import javax.baja.workbench.view.BWbViewBinding;

public class BHxPxView
  extends BHxPxWidget
{
  public BHxPxView() { this(null); }
  public BHxPxView(BWidget root) { this.root = root; }

  public void write(HxOp op) throws Exception
  {
    bind(root);
    HtmlWriter out = op.getHtmlWriter();
    out.w("<div class='hxPx' id='").w(op.scope("root")).w("'>\n");
    html(root, out);
    out.w("</div>\n");
  }

  public void update(HxOp op) throws Exception { write(op); }
  public boolean process(HxOp op) throws Exception { return false; }

  /** Loads each view that holds a binding with the object its ord resolves to. */
  private static void bind(BWidget w) throws Exception
  {
    for (BWidget v : w.findWidgets(BWidget.class))
    {
      if (!(v instanceof BWbView)) continue;
      for (BWbViewBinding b : v.getChildren(BWbViewBinding.class))
      {
        BObject target = b.getOrd().get();
        ((BWbView)v).loadValue(target, new BasicContext(BFacets.make("syncHistoryLoad", BBoolean.TRUE)));
      }
    }
  }

  private static void html(BWidget w, HtmlWriter out)
  {
    if (w instanceof BNullWidget || !w.isVisible()) return;
    out.w("<div class='").w(w.getType().getTypeName()).w("'>");
    if (w instanceof BTable && ((BTable)w).getModel() != null)
    {
      TableModel m = ((BTable)w).getModel();
      out.w("\n<table>\n<tr>");
      for (int c = 0; c < m.getColumnCount(); c++) out.w("<th>").safe(m.getColumnName(c)).w("</th>");
      out.w("</tr>\n");
      for (int r = 0; r < m.getRowCount(); r++)
      {
        out.w("<tr>");
        for (int c = 0; c < m.getColumnCount(); c++) out.w("<td>").safe(((BTable)w).getCellText(r, c)).w("</td>");
        out.w("</tr>\n");
      }
      out.w("</table>\n");
    }
    else if (!w.describe().isEmpty()) out.w("<pre>").safe(w.describe()).w("</pre>");
    out.w("\n");
    for (BWidget kid : w.getChildren(BWidget.class)) html(kid, out);
    out.w("</div>\n");
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHxPxView.class);
  private final BWidget root;
}
