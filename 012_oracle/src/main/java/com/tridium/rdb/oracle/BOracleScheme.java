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

public class BOracleScheme
    extends BRdbmsScheme
{

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private BOracleScheme()
  {
    super("oracle");
  }

////////////////////////////////////////////////////////////////
// Abstracts
////////////////////////////////////////////////////////////////

  public void pickle(BISession session, XElem pickle)
  {
    BOracleDatabase db = (BOracleDatabase)((BRdbmsSession)session).getDatabase();
    pickle.addAttr("host", db.getHostname());
    pickle.addAttr("port", Integer.toString(db.getPort()));
    pickle.addAttr("sid", db.getServiceName());
  }

  public BISession unpickle(XElem pickle)
  {
    BHost host = BHost.getHost(pickle.get("host"));
    OracleQuery query = new OracleQuery(pickle.geti("port", 0), pickle.get("sid"));
    return BRdbmsSession.make(host, query, this);
  }

  public BRdbms newDatabase(BHost host, RdbmsQuery query)
  {
    OracleQuery oq = (OracleQuery)query;
    BOrd address = BOrd.make("ip:" + host.toString());
    return new BOracleDatabase(address, oq.port, oq.sid);
  }

  public String getAuthName()
  {
    return "Oracle";
  }

  public OrdQuery parse(String queryBody)
  {
    return new OracleQuery(queryBody);
  }

////////////////////////////////////////////////////////////////
// BIRuntime implementation
////////////////////////////////////////////////////////////////

  public static final BOracleScheme INSTANCE = new BOracleScheme();

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleScheme.class);

}
