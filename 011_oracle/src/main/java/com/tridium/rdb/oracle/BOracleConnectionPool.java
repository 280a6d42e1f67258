/*
 * Builds and caches a DBCP BasicDataSource for the parent Oracle database and hands out
 * connections from it. obtainConnection builds a JDBC URL from the parent's host, port, encryption
 * flag and service name, or uses the parent's customJdbcUrl property when it has one. It keeps the
 * cached data source while URL, user and password still match, and closes and rebuilds it
 * otherwise. doUpdateConnectionStats copies that data source's counts into the pool's statistics
 * and does nothing until a first connection has created it.
 */
package com.tridium.rdb.oracle;

import com.tridium.rdb.BAbstractConnectionPool;
import com.tridium.sys.Nre;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Locale;
import java.util.logging.Logger;

import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * Connection Pool for {@link BOracleDatabase}
 *
 */
public class BOracleConnectionPool
  extends BAbstractConnectionPool
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleConnectionPool.class);

///////////////////////////////////////////////////////////
// Fields
///////////////////////////////////////////////////////////

  private static final String CUSTOM_JDBC_URL = "customJdbcUrl";

  /**
   * Null until the first obtainConnection call; replaced only when URL, user name or password
   * change.
   */
  private BasicDataSource ds;

///////////////////////////////////////////////////////////
// Inspections
///////////////////////////////////////////////////////////

  /**
   * Update available connection pool statistics.
   * This method should be overriden and appropriate
   * setter called on the pool for the connection
   * statistic available.
   *
   * @see #getNumActive
   * @see #getPeakNumActive
   * @see #getNumIdle
   */
  public void doUpdateConnectionStats()
  {
    if (ds != null)
    {
      setNumActive(ds.getNumActive());
      // The peak only ever rises: with peak 4 and active 6 it becomes 6, and a later active count
      // of 2 leaves it at 6.
      if (getNumActive() > getPeakNumActive())
        setPeakNumActive(getNumActive());
      setNumIdle(ds.getNumIdle());
      Logger.getLogger("rdbOracle").fine("oracle connection stats: " +
        " numActive: " + getNumActive() +
        ", " +
        " peakNumActive: " + getPeakNumActive() +
        ", " +
        " numIdle: " + getNumIdle());
    }
  }

///////////////////////////////////////////////////////////
// Init
///////////////////////////////////////////////////////////

  protected Connection obtainConnection(String userName, String password)
    throws SQLException
  {
    // The pool must be a child of a BOracleDatabase, or this cast throws ClassCastException.
    BOracleDatabase db = (BOracleDatabase)getParent();
    // A dynamic property that exists only when it has been added to the database instance; its
    // absence selects the generated URL.
    Property jdbcProp = db.getProperty(CUSTOM_JDBC_URL);
    String url;
    if (jdbcProp == null)
    {
      String host = db.getHostname();
      int port = db.getPort();
      String protocol = db.getUseEncryptedConnection() ? "tcps" : "tcp";
      String serviceName = db.getServiceName();
      // With host dbhost, port 1521, encryption off and service ORCL this yields
      // jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=tcp)(HOST=dbhost)(PORT=1521))(CONNECT_DATA=(SERVICE_NAME=ORCL))).
      url = "jdbc:oracle:thin:@(DESCRIPTION=(ADDRESS=(PROTOCOL=" +
        protocol +
        ")(HOST=" + host +
        ")(PORT=" + port +
        "))(CONNECT_DATA=(SERVICE_NAME=" + serviceName + ")))";
    }
    else
    {
      url = db.getString(jdbcProp);
      Logger.getLogger("rdb").fine("using custom jdbc connection: " + url);
    }

    if(ds == null)
    {
      Logger.getLogger("rdb").fine("initializing connection pool for " + url);
      ds = makeDataSource(url, userName, password);
    }
    else
    {
      // Only URL, user name and password are compared, so a change to maxActive, maxIdle or
      // maxWait alone keeps the existing data source and its old limits.
      if(!(ds.getUrl().equals(url) && ds.getUsername().equals(userName) && ds.getPassword().equals(password)))
      {
        Logger.getLogger("rdb").fine("re-initializing connection pool for " + url);
        ds.close();
        ds = makeDataSource(url, userName, password);
      }
    }

    // In a remote boot environment the connection is opened inside a privileged block with the
    // default locale set to US, and the finally restores the caller's locale even when
    // getConnection fails.
    if (Nre.bootEnv.isRemote())
    {
      try
      {
        return AccessController.doPrivileged(
          new PrivilegedExceptionAction<Connection>()
          {
            public Connection run() throws SQLException
            {
              Connection connection = null;
              final Locale current = Locale.getDefault();
              Locale.setDefault(Locale.US);
              try
              {
                connection = ds.getConnection();
              }
              finally
              {
                Locale.setDefault(current);
              }
              return connection;
            }
          }
        );
      }
      catch (PrivilegedActionException e)
      {
        // run can throw only SQLException, so the wrapped exception is always one and is rethrown
        // unwrapped.
        throw (SQLException)e.getException();
      }
    }
    else  //non-remote
    {
      return ds.getConnection();
    }
  }

  private BasicDataSource makeDataSource(String url, String userName, String password)
  {
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
    ds.setUrl(url);
    ds.setUsername(userName);
    ds.setPassword(password);
    ds.setMaxActive(getMaxActive());
    ds.setMaxIdle(getMaxIdle());
    ds.setMaxWait(getMaxWait());
    // Lets callers unwrap the pooled DelegatingConnection to the driver's own connection, which
    // the dialect's BLOB and CLOB writers in BOracleDatabase need.
    ds.setAccessToUnderlyingConnectionAllowed(true);
    return ds;
  }
}
