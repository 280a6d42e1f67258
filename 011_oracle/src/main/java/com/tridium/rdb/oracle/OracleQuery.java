package com.tridium.rdb.oracle;

import javax.baja.rdb.RdbmsQuery;

/**
 * OracleQuery is the RdbmsQuery for oracle scheme.
 */
class OracleQuery extends RdbmsQuery
{
  static final String SCHEME = "oracle";

  OracleQuery(String body)
  {
    super("oracle");

    body = body.trim();
    int semicolonIndex = body.indexOf(";");

    port = Integer.parseInt(body.substring(0, semicolonIndex));

    sid = body.substring(semicolonIndex + 1);
  }

  OracleQuery(int port, String sid)
  {
    super(SCHEME);
    this.port = port;
    this.sid = sid;
  }

  public String getBody() { return String.valueOf(port) + ";" + sid; }

  public RdbmsQuery duplicate() { return new OracleQuery(port, sid); }

  public String getNavName() { return SCHEME + ":" + port + ";" + sid; }

  int port;
  String sid;
}
