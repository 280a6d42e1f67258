// Stand-in for Niagara's javax.baja.spy.SpyWriter: writes a spy page's HTML (text, escaped text, property tables, tables).
package javax.baja.spy;

import java.io.PrintWriter;
import java.io.Writer;

public class SpyWriter
  extends PrintWriter
{
  public SpyWriter(Writer out, String path) { super(out); this.path = path; }

  public SpyWriter w(Object s) { print(s); return this; }
  public SpyWriter safe(Object s)
  {
    print(String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;").replace("\"", "&quot;"));
    return this;
  }
  public void startProps() { w("<table class='props'>\n"); }
  public void prop(Object name, Object value) { w("<tr><th align='left'>").safe(name).w("</th><td>").safe(value).w("</td></tr>\n"); }
  public void endProps() { w("</table>\n"); }
  public void startTable(boolean border) { w("<table border='").w(border ? "1" : "0").w("'>\n"); }
  public SpyWriter thTitle(Object title) { return w("<th>").safe(title).w("</th>"); }
  public void endTable() { w("</table>\n"); }

  private final String path;
}
