package com.tridium.rdb.mysql;

import com.tridium.rdb.BAbstractConnectionPool;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp.BasicDataSource;

public class BMySQLConnectionPool extends BAbstractConnectionPool
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BMySQLConnectionPool.class);

  @Override
  public void doUpdateConnectionStats()
  {
    if(ds != null)
    {
      setNumActive(ds.getNumActive());
      if(getNumActive() > getPeakNumActive())
      {
        setPeakNumActive(getNumActive());
      }
      setNumIdle(ds.getNumIdle());
    }
  }

  protected Connection obtainConnection(String userName, String password) throws SQLException
  {
    BMySQLDatabase db = (BMySQLDatabase) getParent();
    String url = makeUrl(db);

    if(ds == null)
    {
      Logger.getLogger("rdb").fine("initializing connection pool for " + url);
      ds = makeDataSource(url, userName, password);
    }
    else if(!ds.getUrl().equals(url) || !ds.getUsername().equals(userName) || !ds.getPassword().equals(password))
    {
      Logger.getLogger("rdb").fine("re-initializing connection pool for " + url);
      ds.close();
      ds = makeDataSource(url, userName, password);
    }
    
    try
    {
      return AccessController.doPrivileged((PrivilegedExceptionAction<Connection>)() -> ds.getConnection());
    }
    catch (PrivilegedActionException ex)
    {
      throw new BajaRuntimeException(ex);
    }
  }

  private BasicDataSource makeDataSource(String url, String userName, String password)
  {
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName("com.mysql.jdbc.Driver");
    ds.setUrl(url);
    ds.setUsername(userName);
    ds.setPassword(password);
    ds.setMaxActive(getMaxActive());
    ds.setMaxIdle(getMaxIdle());
    ds.setMaxWait(getMaxWait());
    return ds;
  }

  private static String makeUrl(final BMySQLDatabase db)
  {
    StringBuffer url = new StringBuffer("jdbc:mysql:");

    // hostname and port
    url.append("//").append(db.getHostname());
    url.append(":").append(db.getPort());

    // database name
    String dbName = db.getDatabaseName();
    if (dbName.length() != 0)
      url.append("/").append(dbName);

    // extra properties
    String extra = db.getExtraConnectionProperties();
    String separator = extra.length() > 0 ? "&" : "?";
    if (extra.length() > 0)
      url.append("?").append(extra);

    // utf 8 encoding
    if (db.getUseUnicodeEncodingScheme())
    {
      url.append(separator).append("useUnicode=true&characterEncoding=UTF-8");
      separator = "&";
    }

    // encrypted connections
    String ssl = db.getUseEncryptedConnection() ? "true" : "false";
    String sslProperties = "useSSL=" + ssl + "&requireSSL=" + ssl;
    url.append(separator).append(sslProperties);

    return url.toString();
  }

  private BasicDataSource ds;
}
