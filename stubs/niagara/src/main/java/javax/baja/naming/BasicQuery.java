// Stand-in for Niagara's javax.baja.naming.BasicQuery: a query that keeps its scheme and body.
package javax.baja.naming;

public class BasicQuery
  implements OrdQuery
{
  public BasicQuery(String scheme, String body) { this.scheme = scheme; this.body = body; }
  public String getScheme() { return scheme; }
  public String getBody() { return body; }
  public String toString() { return scheme + ":" + body; }
  private final String scheme, body;
}
