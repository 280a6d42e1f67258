package com.tridium.rdb.sqlserver;

import com.tridium.rdb.BAbstractConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.log.Log;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp.BasicDataSource;

public class BConnectionPool
  extends BAbstractConnectionPool
{
  /* niagara methods */

  public Type getType() { return TYPE; }

  public void doUpdateConnectionStats()
  {
    if (ds != null)
    {
      setNumActive(ds.getNumActive());
      if (getNumActive() > getPeakNumActive())
        setPeakNumActive(getNumActive());
      setNumIdle(ds.getNumIdle());
    }
  }

  /*
   * Obtains a SQL Server connection from a pool.
   */
  protected Connection obtainConnection(String username, String password)
    throws SQLException
  {
    String url = makeUrl((BSqlServerDatabase)getParent());
    if (ds == null)
    {
      Log.getLog("rdb").trace(
        "initializing connection pool for " + url);
      ds = makeDataSource(url, username, password);
    }
    else if (!ds.getUrl().equals(url) ||
             !ds.getUsername().equals(username) ||
             !ds.getPassword().equals(password))
    {
      Log.getLog("rdb").trace(
        "re-initializing connection pool for " + url);
      ds.close();
      ds = makeDataSource(url, username, password);
    }

    return ds.getConnection();
  }

  private BasicDataSource makeDataSource(
    String url, String username, String password)
  {
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
    ds.setUrl(url);
    ds.setUsername(username);
    ds.setPassword(password);
    ds.setMaxActive(getMaxActive());
    ds.setMaxIdle(getMaxIdle());
    ds.setMaxWait(getMaxWait());
    return ds;
  }

  private static String makeUrl(BSqlServerDatabase database)
  {
    StringBuffer urlBuf = new StringBuffer();
    urlBuf.append("jdbc:jtds:sqlserver:");
    urlBuf.append("//").append(database.getHostname());
    urlBuf.append(":").append(database.getPort());
    String instance = database.getInstanceName();
    if (instance.length() != 0)
      urlBuf.append("/").append(instance);
    String extra = database.getExtraConnectionProperties();
    if (!"".equals(extra))
      urlBuf.append(";").append(extra);
    return urlBuf.toString();
  }

  private BasicDataSource ds;

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BConnectionPool.typeClass == null?(typeClass = classForName("com.tridium.rdb.sqlserver.BConnectionPool")):BConnectionPool.typeClass);

  static Class typeClass; static Class classForName(String className) {try { return Class.forName(className); } catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); } }
}
