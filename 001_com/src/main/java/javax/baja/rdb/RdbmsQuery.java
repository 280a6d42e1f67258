package javax.baja.rdb;

import javax.baja.naming.OrdQuery;

/**
 * RdbmsQuery is the ord query that names a database on a host,
 * such as mysql:3306.
 */
public abstract class RdbmsQuery
  implements OrdQuery
{
  protected RdbmsQuery(String scheme) { this.scheme = scheme; }

  public String getScheme() { return scheme; }

  public abstract String getBody();

  public abstract RdbmsQuery duplicate();

  public String getNavName() { return toString(); }

  public boolean isSession() { return true; }

  public String toString() { return scheme + ":" + getBody(); }

  private final String scheme;
}
