package com.tridium.rdb.oracle;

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
 * BOracleScheme implements an Oracle network scheme.
 */
public class BOracleScheme
  extends BRdbmsScheme
{
  /**
   * Private so that INSTANCE is the only scheme object.
   */
  private BOracleScheme()  { super(OracleQuery.SCHEME); }

  /////////////////////////////////////////////////////
  // NetScheme
  /////////////////////////////////////////////////////

  /**
   * Write the NetHost to XML format.
   */
  public void pickle(BISession session, XElem xelem)
  {
    // The session must be a BRdbmsSession whose database is a BOracleDatabase, or the casts fail.
    BOracleDatabase db = (BOracleDatabase)((BRdbmsSession)session).getDatabase();

    // unpickle reads back these same three attributes.
    xelem.addAttr("host", db.getHostname());
    xelem.addAttr("port", Integer.toString(db.getPort()));
    xelem.addAttr("sid", db.getServiceName());
  }
    /**
     * Read the NetHost from XML format.
     */
  public BISession unpickle(XElem xelem)
  {
    // A missing port attribute becomes 0.
    return BRdbmsSession.make(BHost.getHost(xelem.get("host")),
                              new OracleQuery(xelem.geti("port", 0),
                                              xelem.get("sid")), this);
  }

    /**
     * Factory method to create a navigator database object.
     * If for some reason the database object needs to be
     * initialized differently, derived classes can override
     * this method.
     */
  public BRdbms newDatabase(BHost host, RdbmsQuery query)
  {
    OracleQuery oracleQuery = (OracleQuery)query;
    // The host is wrapped in an "ip:" ORD.
    return new BOracleDatabase(BOrd.make("ip:" + host.toString()), oracleQuery.port, oracleQuery.sid);
  }

  /**
   * Get the authentication schema name.
   */
  public String getAuthName()
  {
    return "Oracle";
  }

  /**
   * Parse an ORD.
   */
  public OrdQuery parse(String body)
  {
    // The body has the form "port;sid", for example "1521;svc".
    return new OracleQuery(body);
  }

  public Type getType()
  {
    return TYPE;
  }


////////////////////////////////////////////////////////////////
// singleton
////////////////////////////////////////////////////////////////

  public static final BOracleScheme INSTANCE = new BOracleScheme();
  public static final Type TYPE = Sys.loadType(BOracleScheme.class);
}
