package com.tridium.rdb.sqlserver;

import com.tridium.rdb.BAbstractConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.logging.Logger;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp.BasicDataSource;

/**
 * A basic database connection pool, currently supporting only
 * Sql Server.
 */
public class BConnectionPool
  extends BAbstractConnectionPool
{
/*- Class Definitions ----------------------------------------*/

  public Type getType() { return TYPE; }
  
 /**
  * The static Type singleton for this class.
  */
  public static final Type TYPE =  Sys.loadType(BConnectionPool.class);

/*- Instance Definitions --------------------------------------*/

  private BasicDataSource ds;

  ////////////////////////////////////////////////////////////////
  // Methods
  ////////////////////////////////////////////////////////////////

  public void doUpdateConnectionStats() 
  {
    // Stats change only once a data source exists; until the first connection request the previous
    // values stay as they are.
    if(ds != null)
    { 
      setNumActive(ds.getNumActive());

      // The peak only ever rises here; nothing in this class lowers it.
      if(getNumActive() > getPeakNumActive())
      {
        setPeakNumActive(getNumActive());
      }
      setNumIdle(ds.getNumIdle());
    }
  }

  /**
   * The pool is built lazily on the first request. It is rebuilt whenever the URL, user name or
   * password differs from the ones it was made with.
   */
  protected Connection obtainConnection(String userName, String password)
    throws SQLException
  {
    BSqlServerDatabase db = (BSqlServerDatabase)getParent();

    String url = makeUrl(db);

    if (ds == null)
    {
      Logger.getLogger("rdb").fine("initializing connection pool for " +  url);
      ds = makeDataSource(url, userName, password);
    }
    else if (!ds.getUrl().equals(url)
             || !ds.getUsername().equals(userName)
             || !ds.getPassword().equals(password))
    {
      // the database has changed
      Logger.getLogger("rdb").fine("re-initializing connection pool for " +  url);
      // The old pool is closed before it is replaced, so its connections are not left open
      // alongside the new pool.
      ds.close();
      ds = makeDataSource(url, userName, password);
    }

    return ds.getConnection();
  }

  private BasicDataSource makeDataSource(String url, String userName, String password)
  { 
    BasicDataSource ds = new BasicDataSource();
    ds.setDriverClassName("net.sourceforge.jtds.jdbc.Driver");
    ds.setUrl(url);
    ds.setUsername(userName);
    ds.setPassword(password);
    // Pool limits are read only when a data source is made. Changing them later has no effect
    // until a URL or credential change rebuilds the pool.
    ds.setMaxActive(getMaxActive());
    ds.setMaxIdle(getMaxIdle());
    ds.setMaxWait(getMaxWait());
    return ds;
  }

  private static String makeUrl(BSqlServerDatabase db)
  {
    StringBuffer url = new StringBuffer("jdbc:jtds:sqlserver:");

    url.append("//").append(db.getHostname());
    url.append(":").append(db.getPort());

    String instanceName = db.getInstanceName();
    // An empty instance name leaves the URL ending at the port.
    if (instanceName.length() != 0)
    {
      url.append("/").append(instanceName);
    }

    // Extra url parameters can be supplied with this property.
    // Do not put a "/" before the parameter string
    // For example, following is a link to enable SSL
    // 'ssl=authenticate;loginTimeout=10'
    String extra = db.getExtraConnectionProperties();

    if (!extra.isEmpty())
    {
      // The extra parameters come before the encryption suffix, so ";ssl=authenticate" is always
      // the last parameter when encryption is on.
      url.append(";").append(extra);
    }

    // add the encryption suffix if enabled
    if (db.getUseEncryptedConnection())
      url.append(";ssl=authenticate");

    return url.toString();
  }

}
