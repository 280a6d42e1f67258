// Stand-in for the Oracle and SQL Server servers: opens the H2 database that plays the server named by a vendor URL and rewrites the SQL H2 reads differently.
package dbservers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.function.UnaryOperator;

public final class H2Server
{
  private H2Server() {}

  /**
   * Open the database {@code vendor_host_port_name} in H2 with the given mode settings.
   * It is kept in memory for the life of the process, or in the folder named by the
   * system property {@code dbservers.dir} when that is set.
   */
  public static Connection open(String vendor, String host, String port, String name, String mode,
                                Properties info, UnaryOperator<String> rewrite)
    throws SQLException
  {
    String db = (vendor + "_" + host + "_" + port + "_" + name).replaceAll("[^A-Za-z0-9_]", "_");
    String dir = System.getProperty("dbservers.dir");
    String url = dir == null ? "jdbc:h2:mem:" + db + ";DB_CLOSE_DELAY=-1" : "jdbc:h2:file:" + dir + "/" + db;
    Properties props = new Properties();
    props.setProperty("user", info.getProperty("user", ""));
    props.setProperty("password", info.getProperty("password", ""));
    Connection conn = DriverManager.getConnection(url + ";" + mode, props);
    return wrap(conn, Connection.class, rewrite);
  }

  /** Run one statement straight on H2 (no rewriting). */
  public static void exec(Connection conn, String sql) throws SQLException
  {
    try (Statement s = conn.createStatement()) { s.execute(sql); }
  }

  /**
   * Proxy a JDBC object: SQL text handed to it is rewritten, the statements and metadata it
   * makes are proxied the same way, oracle.sql LOBs passed in are replaced by the H2 LOBs they
   * hold, booleans are bound as 1/0 (as the vendors' drivers do for CHAR(1)/BIT columns), and
   * column metadata names H2's CHARACTER VARYING as the vendors' VARCHAR.
   */
  @SuppressWarnings("unchecked")
  static <T> T wrap(T target, Class<T> iface, UnaryOperator<String> rewrite)
  {
    InvocationHandler h = (proxy, m, args) -> invoke(target, m, args, rewrite);
    return (T)Proxy.newProxyInstance(H2Server.class.getClassLoader(), new Class<?>[] { iface }, h);
  }

  private static Object invoke(Object target, Method m, Object[] args, UnaryOperator<String> rewrite)
    throws Throwable
  {
    String n = m.getName();
    if (args != null)
    {
      for (int i = 0; i < args.length; i++)
      {
        if (args[i] instanceof LobHolder) args[i] = ((LobHolder)args[i]).lob();
      }
      if (n.equals("setBoolean"))
      {
        m = java.sql.PreparedStatement.class.getMethod("setInt", int.class, int.class);
        args = new Object[] { args[0], (Boolean)args[1] ? 1 : 0 };
      }
      if (n.equals("getString") && target instanceof java.sql.ResultSet && "TYPE_NAME".equals(args[0]))
      {
        String type = ((java.sql.ResultSet)target).getString("TYPE_NAME");
        return type == null ? null : type.replace("CHARACTER VARYING", "VARCHAR");
      }
      if (args.length > 0 && args[0] instanceof String &&
          (n.startsWith("prepare") || n.startsWith("execute") || n.equals("addBatch") || n.equals("nativeSQL")))
        args[0] = rewrite.apply((String)args[0]);
    }
    Object r;
    try
    {
      r = m.invoke(target, args);
    }
    catch (InvocationTargetException e)
    {
      throw e.getCause();
    }
    Class<?> t = m.getReturnType();
    if (r != null && t.isInterface() && (java.sql.Statement.class.isAssignableFrom(t) || t == java.sql.DatabaseMetaData.class))
      return wrap(r, (Class<Object>)t, rewrite);
    if (r != null && n.equals("getColumns"))
      return wrap((java.sql.ResultSet)r, java.sql.ResultSet.class, rewrite);
    return r;
  }

  /** An oracle.sql LOB: holds the standard LOB of the H2 connection. */
  public interface LobHolder
  {
    Object lob();
  }
}
