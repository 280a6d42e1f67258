// Stand-in for the Oracle thin JDBC driver: takes jdbc:oracle:thin: URLs and hands them on to H2 in Oracle mode.
package oracle.jdbc.driver;

import dbservers.H2Server;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OracleDriver implements Driver
{
  static
  {
    try { DriverManager.registerDriver(new OracleDriver()); }
    catch (SQLException e) { throw new ExceptionInInitializerError(e); }
  }

  private static final String PREFIX = "jdbc:oracle:thin:@";

  /**
   * Only URLs with nothing between "thin:" and "@" are accepted. The real thin driver also takes
   * user/password@ in the URL, so such URLs give null here.
   */
  public boolean acceptsURL(String url) { return url != null && url.startsWith(PREFIX); }

  /**
   * Accepts {@code @//host:port/service}, {@code @host:port:sid} and
   * {@code @(DESCRIPTION=(ADDRESS=(PROTOCOL=..)(HOST=..)(PORT=..))(CONNECT_DATA=(SERVICE_NAME=..)))}.
   * Each user works in its own schema and VALUE is a plain column name, as on Oracle.
   */
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (!acceptsURL(url)) return null;
    String[] hps = parse(url.substring(PREFIX.length()));
    String user = info.getProperty("user", "").toUpperCase();
    Connection conn = H2Server.open("oracle", hps[0], hps[1], hps[2],
      "MODE=Oracle;DEFAULT_NULL_ORDERING=HIGH;NON_KEYWORDS=VALUE", info, sql -> sql);
    if (user.length() > 0)
    {
      // An unknown user gets a new, empty schema here, whereas a real Oracle server refuses to log
      // on a user that does not exist.
      H2Server.exec(conn, "CREATE SCHEMA IF NOT EXISTS \"" + user + "\"");
      H2Server.exec(conn, "SET SCHEMA \"" + user + "\"");
    }
    return conn;
  }

  static String[] parse(String addr) throws SQLException
  {
    if (addr.startsWith("("))
    {
      return new String[] { find(addr, "HOST"), find(addr, "PORT"),
                            addr.contains("SERVICE_NAME=") ? find(addr, "SERVICE_NAME") : find(addr, "SID") };
    }
    Matcher m = Pattern.compile("(?://)?([^:/]+):(\\d+)[:/](.+)").matcher(addr);
    if (!m.matches()) throw new SQLException("Invalid Oracle URL: " + addr, "08000");
    return new String[] { m.group(1), m.group(2), m.group(3) };
  }

  private static String find(String addr, String key) throws SQLException
  {
    Matcher m = Pattern.compile("\\(" + key + "=([^)]*)\\)", Pattern.CASE_INSENSITIVE).matcher(addr);
    if (!m.find()) throw new SQLException("No " + key + " in Oracle URL: " + addr, "08000");
    return m.group(1).trim();
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 0; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() { return Logger.getLogger("oracle.jdbc"); }
}
