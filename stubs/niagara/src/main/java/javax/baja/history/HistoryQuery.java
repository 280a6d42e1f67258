// Stand-in for Niagara's javax.baja.history.HistoryQuery: the query of a history: ord: "" (the space), "/device", or "/device/history?params".
package javax.baja.history;

import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdQueryList;
import javax.baja.naming.SlotPath;

public class HistoryQuery
  implements OrdQuery
{
  public HistoryQuery(String body)
  {
    this.body = body;
    String b = body.trim();
    int q = b.indexOf('?');
    params = q < 0 ? "" : b.substring(q + 1);
    path = (q < 0 ? b : b.substring(0, q)).trim();
  }

  public String getScheme() { return "history"; }
  public String getBody() { return body; }
  public String getParameters() { return params; }
  public boolean hasParameters() { return !params.isEmpty(); }
  public boolean isSpaceQuery() { return path.isEmpty() || path.equals("/"); }
  public boolean isDeviceQuery() { return !isSpaceQuery() && path.indexOf('/', 1) < 0; }
  public boolean isHistoryQuery() { return !isSpaceQuery() && !isDeviceQuery(); }
  public String getDeviceName() { return isSpaceQuery() ? null : path.substring(1).split("/")[0]; }
  public BHistoryId getHistoryId() { return isHistoryQuery() ? BHistoryId.make(path) : null; }

  /** The value of a parameter ("delta=true;..."), or def. */
  public String getParameter(String name, String def)
  {
    for (String p : params.split(";")) { int e = p.indexOf('='); if (e > 0 && p.substring(0, e).trim().equals(name)) return p.substring(e + 1).trim(); }
    return def;
  }

  /** A history: query starts again at the history space: the slot and history queries before it go. */
  public void normalize(OrdQueryList list, int index)
  {
    for (int i = index - 1; i >= 0; i--) if (list.get(i) instanceof HistoryQuery || list.get(i) instanceof SlotPath) list.remove(i);
  }

  public String toString() { return "history:" + body; }
  private final String body, path, params;
}
