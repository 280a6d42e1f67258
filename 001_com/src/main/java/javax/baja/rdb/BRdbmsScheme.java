/*
 * Base ord scheme for database sessions. Resolving an ord builds a session from the base host and
 * the rdbms query, connects it, and returns that session as the target. Subclasses supply the auth
 * name, how a database is built from a host and a query, and how a session is written to and read
 * back from XML.
 */
package javax.baja.rdb;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SyntaxException;
import javax.baja.naming.UnresolvedException;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public abstract class BRdbmsScheme
  extends BOrdScheme
{
  protected BRdbmsScheme(String scheme) { super(scheme); }

  public abstract void pickle(BISession session, XElem xe);

  public abstract BISession unpickle(XElem xe);

  /////////////////////////////////////////////////////////////////////////
  // Abstract
  /////////////////////////////////////////////////////////////////////////

  public abstract String     getAuthName();

  public abstract BRdbms     newDatabase(BHost host, RdbmsQuery q);

  ////////////////////////////////////////////////////////////////////////
  //  Resolution
  ////////////////////////////////////////////////////////////////////////

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
    throws SyntaxException, UnresolvedException
  {
    // The base must resolve to a BHost and the query must be an RdbmsQuery. These casts run before
    // the try block, so a ClassCastException from them is not wrapped.
    BRdbmsSession rdb = BRdbmsSession.make((BHost)base.get(),(RdbmsQuery)query, this);

    try
    {
      // Connecting here means a resolved target holds a connected session. An
      // AuthenticationException is rethrown unchanged, and any other failure becomes an
      // UnresolvedException that carries the query text and the cause.
      rdb.connect();
      return new OrdTarget(base, rdb);
    }
    catch (AuthenticationException e)  { throw e; }
    catch (Throwable e) { throw new UnresolvedException(query.toString(), e); }
  }

  /////////////////////////////////////////////////////////////////////////
  // Type
  /////////////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsScheme.class);
}
