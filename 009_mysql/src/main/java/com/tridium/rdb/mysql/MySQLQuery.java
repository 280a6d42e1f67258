/*
 * Stores the port number that forms the body of a mysql query. The body round-trips through
 * getBody and the string constructor: " 3306 " parses to 3306 and prints back as "3306".
 */
package com.tridium.rdb.mysql;

import javax.baja.rdb.RdbmsQuery;

////////////////////////////////////////////////////////////////
// MySQLQuery
////////////////////////////////////////////////////////////////

/**
 * MySQLQuery is the OrdQuery for MySQL servers.
 */
class MySQLQuery
  extends RdbmsQuery
{
  MySQLQuery(String body)
  {
    super("mysql");
    
    body = body.trim();
    // A body that is not a whole number throws NumberFormatException.
    this.port = Integer.parseInt(body);
  }
  
  MySQLQuery(int port)
  {
    super("mysql");
    this.port = port;
  }
  
  public String getBody() { return String.valueOf(port); }
  
  public RdbmsQuery duplicate() { return new MySQLQuery(port); }
  
  public String getNavName()
  {
    return "mysql:" + port;
  }
  
  int    port;
}
