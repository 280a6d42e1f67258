package javax.baja.rdb;

import com.tridium.rdb.aes.AesSysKeyEncoder;
import com.tridium.rdb.aes.BRdbSecuritySettings;
import com.tridium.rdb.jdbc.RdbmsDialect;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.driver.BDevice;
import javax.baja.naming.BOrd;
import javax.baja.rdb.history.BRdbmsHistoryExportMode;
import javax.baja.rdb.point.BRdbmsPointDeviceExt;
import javax.baja.security.BPassword;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbms is the database device under a BRdbmsNetwork.  Each database
 * product supplies its connections and its RdbmsDialect.
 */
public abstract class BRdbms
  extends BDevice
{
////////////////////////////////////////////////////////////////
// Slots
////////////////////////////////////////////////////////////////

  /** The ip: ord of the database's host. */
  public static final Property hostAddress = newProperty(0, BOrd.make("ip:localhost"), null);
  public BOrd getHostAddress() { return (BOrd)get(hostAddress); }
  public void setHostAddress(BOrd v) { set(hostAddress, v, null); }

  public static final Property userName = newProperty(0, "", null);
  public String getUserName() { return getString(userName); }
  public void setUserName(String v) { setString(userName, v, null); }

  public static final Property password = newProperty(0, BPassword.DEFAULT, null);
  public BPassword getPassword() { return (BPassword)get(password); }
  public void setPassword(BPassword v) { set(password, v, null); }

  /** Export histories into one table per history, or per history type. */
  public static final Property exportMode = newProperty(0, BRdbmsHistoryExportMode.byHistoryId, null);
  public BRdbmsHistoryExportMode getExportMode() { return (BRdbmsHistoryExportMode)get(exportMode); }
  public void setExportMode(BRdbmsHistoryExportMode v) { set(exportMode, v, null); }

  /** How exported timestamps are stored. */
  public static final Property timestampStorage = newProperty(Flags.READONLY | Flags.HIDDEN, BRdbmsTimestampStorage.dialectDefault, null);
  public BRdbmsTimestampStorage getTimestampStorage() { return (BRdbmsTimestampStorage)get(timestampStorage); }
  public void setTimestampStorage(BRdbmsTimestampStorage v) { set(timestampStorage, v, null); }

  /** Whether character columns are national (Unicode) character columns. */
  public static final Property useUnicodeEncodingScheme = newProperty(Flags.READONLY, false, null);
  public boolean getUseUnicodeEncodingScheme() { return getBoolean(useUnicodeEncodingScheme); }
  public void setUseUnicodeEncodingScheme(boolean v) { setBoolean(useUnicodeEncodingScheme, v, null); }

  public static final Property useEncryptedConnection = newProperty(0, false, null);
  public boolean getUseEncryptedConnection() { return getBoolean(useEncryptedConnection); }
  public void setUseEncryptedConnection(boolean v) { setBoolean(useEncryptedConnection, v, null); }

  public static final Property rdbSecuritySettings = newProperty(Flags.HIDDEN, new BRdbSecuritySettings(), null);
  public BRdbSecuritySettings getRdbSecuritySettings() { return (BRdbSecuritySettings)get(rdbSecuritySettings); }

  /** The point queries and their proxy points. */
  public static final Property points = newProperty(0, new BRdbmsPointDeviceExt(), null);
  public BRdbmsPointDeviceExt getPoints() { return (BRdbmsPointDeviceExt)get(points); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbms.class);

  /** Registers the sql: scheme with the first database type. */
  static final BSqlScheme SQL_SCHEME = BSqlScheme.INSTANCE;

////////////////////////////////////////////////////////////////
// Database
////////////////////////////////////////////////////////////////

  public abstract Connection getConnection(String user, BPassword password)
    throws SQLException;

  public abstract RdbmsContext getRdbmsContext();

  /** A connection as the database's own user. */
  public Connection getConnection()
    throws SQLException
  {
    return getConnection(getUserName(), getPassword());
  }

  /** The host name from the hostAddress ord (ip:name). */
  public String getHostname()
  {
    String ord = getHostAddress().toString();
    return ord.startsWith("ip:") ? ord.substring(3) : ord;
  }

  public AesSysKeyEncoder getEncoder()
  {
    return getRdbSecuritySettings().getEncoder();
  }

////////////////////////////////////////////////////////////////
// BDevice
////////////////////////////////////////////////////////////////

  public Type getNetworkType() { return BRdbmsNetwork.TYPE; }

  /** Pings by running the dialect's validation query on a new connection. */
  public void doPing()
  {
    try (Connection conn = getConnection())
    {
      if (conn == null) throw new SQLException("No connection");
      RdbmsContext cx = getRdbmsContext();
      if (cx instanceof RdbmsDialect) conn.createStatement().execute(((RdbmsDialect)cx).getValidationQuery());
      pingOk();
    }
    catch (Exception e)
    {
      pingFail(String.valueOf(e.getMessage()));
    }
  }
}
