/*
 * Holds the port and service identifier of an oracle ORD body written as port;sid, for example
 * 1521;ORCL. The string constructor parses that form, and getBody and getNavName write it back
 * out.
 */
package com.tridium.rdb.oracle;

import javax.baja.rdb.RdbmsQuery;

class OracleQuery
  extends RdbmsQuery
{
  static final String SCHEME = "oracle";

///////////////////////////////////////////////////////////////
// Constructors
///////////////////////////////////////////////////////////////

  OracleQuery(String body)
  {
    super(SCHEME);
    body = body.trim();
    // A body without ';' gives n = -1 and substring throws StringIndexOutOfBoundsException. A port
    // that is not a number throws NumberFormatException, and only the outer whitespace is trimmed.
    int n = body.indexOf(";");
    this.port = Integer.parseInt(body.substring(0, n));
    this.sid  = body.substring(n+1);
  }

  OracleQuery(int port, String sid)
  {
    super(SCHEME);
    this.port = port;
    this.sid  = sid;
  }

///////////////////////////////////////////////////////////////
// Body/Duplicate
///////////////////////////////////////////////////////////////

  public String getBody()
    { return String.valueOf(port) + ";" + sid; }

  public RdbmsQuery duplicate()
    { return new OracleQuery(port, sid); }

  /**
   * Same text as getBody with the scheme name prefixed, e.g. oracle:1521;ORCL.
   */
  public String getNavName()
    { return "oracle:" + this.port + ";" + this.sid; }

///////////////////////////////////////////////////////////////
// State
///////////////////////////////////////////////////////////////

  int port;
  String sid;
}
