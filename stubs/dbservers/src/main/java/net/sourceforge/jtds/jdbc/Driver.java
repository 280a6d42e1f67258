// Stand-in for the jTDS SQL Server JDBC driver: takes jdbc:jtds:sqlserver: URLs and hands them on to H2 in MSSQLServer mode.
package net.sourceforge.jtds.jdbc;

import dbservers.H2Server;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Driver implements java.sql.Driver
{
  static
  {
    try { DriverManager.registerDriver(new Driver()); }
    catch (SQLException e) { throw new ExceptionInInitializerError(e); }
  }

  private static final Pattern URL =
    Pattern.compile("jdbc:jtds:sqlserver://([^:/;]+)(?::(\\d+))?(?:/([^;]*))?(;.*)?", Pattern.CASE_INSENSITIVE);

  public boolean acceptsURL(String url) { return url != null && URL.matcher(url).matches(); }

  /** {@code jdbc:jtds:sqlserver://host[:port][/database][;property=value...]}; properties are accepted and ignored. */
  public Connection connect(String url, Properties info) throws SQLException
  {
    if (url == null) return null;
    Matcher m = URL.matcher(url);
    if (!m.matches()) return null;
    String port = m.group(2) == null ? "1433" : m.group(2);
    String db = m.group(3) == null || m.group(3).isEmpty() ? "master" : m.group(3);
    // The URL's own ;property=value part (group 4) is dropped here, while the real jTDS driver
    // reads it, user and password included, so this stub takes credentials only from info.
    return H2Server.open("sqlserver", m.group(1), port, db,
      "MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE", info, Driver::rewrite);
  }

  /** The T-SQL that H2 reads differently: db_name(), DROP INDEX table.index, (NON)CLUSTERED. */
  static String rewrite(String sql)
  {
    sql = sql.replaceAll("(?i)\\bdb_name\\(\\)", "DATABASE()");
    sql = sql.replaceAll("(?i)^(\\s*DROP\\s+INDEX\\s+)[^\\s.]+\\.(\\S+)\\s*$", "$1$2");
    return sql.replaceAll("(?i)\\b(NON)?CLUSTERED\\s+", "");
  }

  public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) { return new DriverPropertyInfo[0]; }
  public int getMajorVersion() { return 1; }
  public int getMinorVersion() { return 3; }
  public boolean jdbcCompliant() { return false; }
  public Logger getParentLogger() { return Logger.getLogger("net.sourceforge.jtds"); }
}
