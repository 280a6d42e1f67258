// Stand-in for Niagara's javax.baja.naming.ViewQuery: the view: part of an ord, "view:module:View?name=value;...".
package javax.baja.naming;

public class ViewQuery
  implements OrdQuery
{
  public ViewQuery(String body) { this.body = body; }
  public String getScheme() { return "view"; }
  public String getBody() { return body; }
  public String getParameter(String name, String def)
  {
    int q = body.indexOf('?');
    if (q < 0) return def;
    for (String p : body.substring(q + 1).split("[;&]")) { int e = p.indexOf('='); if (e > 0 && p.substring(0, e).equals(name)) return p.substring(e + 1); }
    return def;
  }
  public String toString() { return "view:" + body; }
  private final String body;
}
