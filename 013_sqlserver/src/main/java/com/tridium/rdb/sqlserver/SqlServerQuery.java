/*
 * Query naming a SQL Server target by TCP port alone; port 1433 gives body "1433".
 */
package com.tridium.rdb.sqlserver;

import javax.baja.rdb.RdbmsQuery;

class SqlServerQuery extends RdbmsQuery
{
  SqlServerQuery(String queryText)
  {
    super("sqlServer");
    // Non-numeric text throws NumberFormatException.
    port = Integer.parseInt(queryText);
  }

  SqlServerQuery(int port)
  {
    super("sqlServer");
    this.port = port;
  }

  public String getBody() { return String.valueOf(port); }

  public RdbmsQuery duplicate()
  {
    return new SqlServerQuery(port);
  }

  public String getNavName()
  {
    return "sqlServer:" + port;
  }

  int port;
}
