package com.tridium.rdb.oracle;

import com.tridium.rdb.BAbstractConnectionPool;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.log.Log;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.apache.commons.dbcp.BasicDataSource;

public class BOracleConnectionPool extends BAbstractConnectionPool
{
  public static final Type TYPE = Sys.loadType(BOracleConnectionPool.class);

  private BasicDataSource ds = null;
  private static final String CUSTOM_JDBC_URL = "customJdbcUrl";

  public Type getType()
  {
    return TYPE;
  }

  public void doUpdateConnectionStats()
  {
    if (ds != null)
    {
      setNumActive(ds.getNumActive());
      if (getNumActive() > getPeakNumActive())
      {
        setPeakNumActive(getNumActive());
      }
      setNumIdle(ds.getNumIdle());
      Log.getLog("rdbOracle").trace(
        "oracle connection stats:  numActive: " + getNumActive() + ", " +
        " peakNumActive: " + getPeakNumActive() + ", " +
        " numIdle: " + getNumIdle());
    }
  }


////////////////////////////////////////////////////////////////
// Open
////////////////////////////////////////////////////////////////

  protected Connection obtainConnection(String username, String password)
    throws SQLException
  {
    String jdbcUrl;
    BOracleDatabase db = (BOracleDatabase)getParent();
    
    Property prop = db.getProperty(CUSTOM_JDBC_URL);
    
    if (prop == null)
    {
      jdbcUrl = "jdbc:oracle:thin:@//"
        + db.getHostname()
        + ":" + db.getPort()
        + "/" + db.getServiceName();
    }
    else
    {
      jdbcUrl = db.getString(prop);
      Log.getLog("rdb").trace("using custom jdbc connection: " + jdbcUrl);
    }

    if (ds == null)
    {
      Log.getLog("rdb").trace("initializing connection pool for " + jdbcUrl);
      ds = makeDataSource(jdbcUrl, username, password);
    }
    // verify if settings have changed such that we need to reinit
    else if (!ds.getUrl().equals(jdbcUrl)
          || !ds.getUsername().equals(username)
          || !ds.getPassword().equals(password))
    {
      Log.getLog("rdb").trace("re-initializing connection pool for " + jdbcUrl);
      ds.close();
      ds = makeDataSource(jdbcUrl, username, password);
    }

    return ds.getConnection();
  }

  private BasicDataSource makeDataSource(String jdbcUrl, String username, String password)
  {
    BasicDataSource ret = new BasicDataSource();
    ret.setDriverClassName("oracle.jdbc.driver.OracleDriver");
    ret.setUrl(jdbcUrl);
    ret.setUsername(username);
    ret.setPassword(password);
    ret.setMaxActive(getMaxActive());
    ret.setMaxIdle(getMaxIdle());
    ret.setMaxWait(getMaxWait());
    ret.setAccessToUnderlyingConnectionAllowed(true);

    return ret;
  }

}
