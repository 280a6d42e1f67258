/*
 * Carries a SQL Server database session across address spaces and turns query text into port-only
 * queries. pickle writes the session database's hostname and port as XML attributes, and unpickle
 * reads them back into a SqlServerQuery and rebuilds a session through BRdbmsSession.make.
 * newDatabase then turns a host and such a query into a BSqlServerDatabase. Only host and port are
 * written, so instance name, extra properties and other settings are not carried across.
 */
package com.tridium.rdb.sqlserver;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.rdb.BRdbms;
import javax.baja.rdb.BRdbmsScheme;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.rdb.RdbmsQuery;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

/**
 * The whole purpose of BSqlServerScheme is to facilitate
 * the transfer of a BSqlServerDatabase into a foreign
 * address space.
 */
public class BSqlServerScheme extends BRdbmsScheme
{
  private BSqlServerScheme()
  {
    super("sqlServer");
  }

////////////////////////////////////////////////////////////////
// Duplicate
////////////////////////////////////////////////////////////////

  public void pickle(BISession in, XElem out)
  {
    BSqlServerDatabase db =
      (BSqlServerDatabase)((BRdbmsSession)in).getDatabase();
    out.addAttr("host", db.getHostname());
    out.addAttr("port", Integer.toString(db.getPort()));
  }

  public BISession unpickle(XElem in)
  {
    BHost host = BHost.getHost(in.get("host"));
    // A missing port attribute gives 0, not the 1433 property default.
    int port = in.geti("port", 0);
    SqlServerQuery query = new SqlServerQuery(port);
    return BRdbmsSession.make(host, query, this);
  }

////////////////////////////////////////////////////////////////
// NewDatabase
////////////////////////////////////////////////////////////////

  public BRdbms newDatabase(BHost host, RdbmsQuery query)
  {
    SqlServerQuery sqlServerQuery = (SqlServerQuery)query;
    // The cast needs a SqlServerQuery; e.g. host "dbhost" becomes ord "ip:dbhost".
    return new BSqlServerDatabase(BOrd.make("ip:" + host.toString()),
       sqlServerQuery.port);
  }

  public String getAuthName() { return "SqlServer"; }

////////////////////////////////////////////////////////////////
// Query
////////////////////////////////////////////////////////////////

  public OrdQuery parse(String queryText)
  {
    // The text must be a decimal port such as "1433".
    return new SqlServerQuery(queryText);
  }

////////////////////////////////////////////////////////////////
// Class
////////////////////////////////////////////////////////////////

  public static final BSqlServerScheme INSTANCE =
    new BSqlServerScheme();

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlServerScheme.class);
}
