/*
 * Handles the "mysql" rdb scheme: parse turns a URL body into a MySQLQuery holding a port,
 * newDatabase builds a BMySQLDatabase from a host and that query, and pickle and unpickle save and
 * restore a session as host and port attributes. The constructor is private, so INSTANCE is the
 * only scheme object.
 */
package com.tridium.rdb.mysql;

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
 * MySQL database scheme.
 */
public class BMySQLScheme
  extends BRdbmsScheme
{
  ////////////////////////////////////////////////////////////////
  // Construction
  ////////////////////////////////////////////////////////////////
  
  private BMySQLScheme()
  {
    super("mysql");
  }

  ////////////////////////////////////////////////////////////////
  // BRdbmsScheme
  ////////////////////////////////////////////////////////////////  

  /**
   * Pickle a MySQL session to an xml element.
   */
  public void pickle(BISession session, XElem schemeElem)
  {
    // The cast assumes the session's database is a BMySQLDatabase.
    BMySQLDatabase rdb = (BMySQLDatabase)((BRdbmsSession)session).getDatabase();
    schemeElem.addAttr("host", rdb.getHostname() );
    schemeElem.addAttr("port", Integer.toString(rdb.getPort()));
  }

  /**
   * Unpickle a MySQL session from an xml element.
   */
  public BISession unpickle(XElem schemeElem)
  {
    // A missing port attribute falls back to 0.
    return BRdbmsSession.make(BHost.getHost(schemeElem.get("host")), new MySQLQuery(schemeElem.geti("port",0)), this);
  }

  ////////////////////////////////////////////////////////////////
  // BRdbmsScheme overrides
  ////////////////////////////////////////////////////////////////  

  public BRdbms newDatabase(BHost host, RdbmsQuery query)
  {
    MySQLQuery q = (MySQLQuery)query;
    // Only queries made by parse or unpickle are MySQLQuery; any other RdbmsQuery type fails this
    // cast.
    return new BMySQLDatabase(BOrd.make("ip:" + host.toString()), q.port);
  }

  public String getAuthName()
  {
    return "MySQL";
  }

  public OrdQuery parse(String url)
  {
    return new MySQLQuery(url);
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  
  public static final BMySQLScheme INSTANCE = new BMySQLScheme();
  public static final Type TYPE = Sys.loadType(BMySQLScheme.class);
}
