/*
 * Resolves an sql: ord against the database that its base ord names. It runs the ord's body on a
 * new connection and returns the rows as a BResultSetTable target.
 */
package javax.baja.rdb;

import com.tridium.rdb.BResultSetTable;

import java.sql.Connection;

import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSqlScheme resolves "sql:select ..." against the database the ord
 * resolved to before it, answering the rows as a BResultSetTable.
 */
public class BSqlScheme
  extends BOrdScheme
{
  public static final BSqlScheme INSTANCE = new BSqlScheme();

  private BSqlScheme() { super("sql"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    BObject target = base.get();
    // A session gives its database, which stays null until connect has made it. Any target other
    // than a session or a BRdbms is rejected.
    BRdbms db = target instanceof BRdbmsSession ? ((BRdbmsSession)target).getDatabase() : target instanceof BRdbms ? (BRdbms)target : null;
    if (db == null) throw new UnresolvedException("sql: needs a database, not " + target);
    // The connection closes when resolve returns, so the table is built while the connection is
    // open. SQL errors come out as UnresolvedException.
    try (Connection conn = db.getConnection())
    {
      if (conn == null) throw new UnresolvedException(db.getName() + " has no connection");
      return new OrdTarget(base, new BResultSetTable(conn, query.getBody(), db.getRdbmsContext()));
    }
    catch (java.sql.SQLException e) { throw new UnresolvedException(query.toString(), e); }
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSqlScheme.class);
}
