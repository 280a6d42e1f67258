package javax.baja.rdb;

import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsSession is a connection, opened through a BRdbmsScheme ord
 * such as ip:host|mysql:3306, to a database on a host.
 */
public class BRdbmsSession
  extends BComponent
  implements BISession
{
  public static BRdbmsSession make(BHost host, RdbmsQuery query, BRdbmsScheme scheme)
  {
    return new BRdbmsSession(host, query, scheme);
  }

  public BRdbmsSession() { this(null, null, null); }

  private BRdbmsSession(BHost host, RdbmsQuery query, BRdbmsScheme scheme)
  {
    this.host = host;
    this.query = query;
    this.scheme = scheme;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsSession.class);

////////////////////////////////////////////////////////////////
// BISession
////////////////////////////////////////////////////////////////

  /** Makes the database through the scheme and checks that a connection opens. */
  public synchronized void connect()
    throws Exception
  {
    if (database == null)
    {
      database = scheme.newDatabase(host, query);
      Object[] credentials = CREDENTIALS.get(getAbsoluteOrd().toString());
      if (credentials != null)
      {
        database.setUserName((String)credentials[0]);
        database.setPassword((BPassword)credentials[1]);
      }
    }
    try (Connection conn = database.getConnection())
    {
      if (conn == null) throw new java.sql.SQLException("No connection to " + getAbsoluteOrd());
    }
    connected = true;
  }

  /**
   * The user and password for the database an ord names (ip:host|mysql:3306), as the
   * Workbench keeps them after asking the user with the scheme's auth name.
   */
  public static void setCredentials(BOrd ord, String user, BPassword password)
  {
    CREDENTIALS.put(ord.toString(), new Object[] { user, password });
  }

  public synchronized void disconnect() { connected = false; }

  public boolean isConnected() { return connected; }

  public BOrd getAbsoluteOrd() { return BOrd.make(host.getAbsoluteOrd(), query.toString()); }

  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  public String toString() { return getAbsoluteOrd().toString(); }

////////////////////////////////////////////////////////////////
// Access
////////////////////////////////////////////////////////////////

  public BHost getHost() { return host; }
  public String getHostName() { return host.getHostname(); }
  public RdbmsQuery getQuery() { return query; }
  public BRdbmsScheme getScheme() { return scheme; }
  public BRdbms getDatabase() { return database; }

  private final BHost host;
  private final RdbmsQuery query;
  private final BRdbmsScheme scheme;
  private BRdbms database;
  private boolean connected;
  private static final Map<String, Object[]> CREDENTIALS = new ConcurrentHashMap<>();
}
