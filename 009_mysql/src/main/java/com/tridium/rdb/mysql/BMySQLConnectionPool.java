package com.tridium.rdb.mysql;

import com.tridium.rdb.BAbstractConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp.BasicDataSource;

/**
 ** Provides connection pooling for the MySQL driver.
 */
public class BMySQLConnectionPool extends BAbstractConnectionPool
{
  /**
   * Update connection stats with number active and idle.
   *
   */
  public void doUpdateConnectionStats()
  {
    // Reads ds once so the null check and all the stats calls use the same pool object.
    BasicDataSource dataSource = ds;
    if (dataSource == null)
      return;
    setNumActive(dataSource.getNumActive());
    // The peak only ever rises here; nothing in this method lowers it.
    if (getNumActive() > getPeakNumActive())
      setPeakNumActive(getNumActive());
    setNumIdle(dataSource.getNumIdle());
  }

  /**
   ** Obtain a Connection.
   **
   */
  protected Connection obtainConnection(String username, String password)
    throws SQLException
  {
    // The parent must be a BMySQLDatabase, otherwise the cast throws ClassCastException.
    BMySQLDatabase rdb = (BMySQLDatabase)getParent();
    String url = makeUrl(rdb);
    // The pool is built on first use and rebuilt whenever url, username or password differ from
    // those it was made with. The old pool is closed before it is replaced.
    if (ds == null)
    {
      Log.getLog("rdb").trace("initializing connection pool for " + url);
      ds = makeDataSource(url, username, password);
    }
    else if (!ds.getUrl().equals(url) ||
             !ds.getUsername().equals(username) ||
             !ds.getPassword().equals(password))
    {
      Log.getLog("rdb").trace("re-initializing connection pool for " + url);
      ds.close();
      ds = makeDataSource(url, username, password);
    }
    return ds.getConnection();
  }

  /**
   * Create a dataSource based on default parmeters for MySQL
   *
   * @param url url used to connect to the database.
   * @param username database username
   * @param password database password
   * @return BasicDataSource
   */
  private BasicDataSource makeDataSource(String url,
                                    String username,
                                    String password)
  {
    BasicDataSource bds = new BasicDataSource();
    bds.setDriverClassName("com.mysql.jdbc.Driver");
    // a null catalog in metadata calls means this database, as it did for com.mysql.jdbc.Driver 5
    bds.addConnectionProperty("nullDatabaseMeansCurrent", "true");
    bds.setUrl(url);
    bds.setUsername(username);
    bds.setPassword(password);
    // Pool limits are read only when a data source is created, not on every connection request.
    bds.setMaxActive(getMaxActive());
    bds.setMaxIdle(getMaxIdle());
    bds.setMaxWait(getMaxWait());
    return bds;
  }

  /**
   ** Make a connection URL for a MySQL database.
   **
   */
  private static String makeUrl(BMySQLDatabase mysql)
  {
    StringBuffer url = new StringBuffer("jdbc:mysql:");
    url.append("//").append(mysql.getHostname());
    url.append(":").append(mysql.getPort());
    String dbName = mysql.getDatabaseName();
    // An empty database name leaves the URL with no path segment.
    if (dbName.length() != 0)
    {
      url.append("/").append(dbName);
    }
    String rdbConnectionProps = mysql.getExtraConnectionProperties();
    if (rdbConnectionProps.length() > 0)
    {
      url.append("?").append(rdbConnectionProps);
    }
    // The separator depends on whether extra properties already opened the query string.
    if (mysql.getUseUnicodeEncodingScheme())
    {
      if (rdbConnectionProps.length() > 0)
      { //if we already added arguments to url we need to chain the useUnicode and characterEncoding
        url.append("&useUnicode=true&characterEncoding=UTF-8");
      }
      else
      {
        url.append("?useUnicode=true&characterEncoding=UTF-8");
      }
    }

    // encrypted connections
    String ssl = mysql.getUseEncryptedConnection() ? "true" : "false";
    String sslProperties = "useSSL=" + ssl + "&requireSSL=" + ssl;
    // The SSL flags are always appended. The separator is chosen by whether the URL already
    // contains a query string.
    url.append(url.indexOf("?") < 0 ? "?" : "&").append(sslProperties);
    return url.toString();
  }


  public Type getType() { return TYPE; }
  public static final Type TYPE;
  private BasicDataSource ds;

  static
  {
    TYPE = Sys.loadType(BMySQLConnectionPool.class);
  }
}
