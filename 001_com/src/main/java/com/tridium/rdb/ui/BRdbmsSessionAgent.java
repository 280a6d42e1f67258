package com.tridium.rdb.ui;

import com.tridium.workbench.nav.BSessionAgent;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.rdb.BRdbmsScheme;
import javax.baja.rdb.BRdbmsSession;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;
import javax.baja.xml.XElem;

/**
 * BRdbmsSessionAgent provides methods for pickling and unpickling Rdbms
 * sessions through their RdbmsScheme.
 *
 */
public class BRdbmsSessionAgent
    extends BSessionAgent
{
/**
 * Pickle the BRdbmsScheme as an XML Element. This method creates an attribute
 * from the scheme's type and then delagate to the scheme itself to set the 
 * pickle's other aspects.
 *
 * @param session holds the reference to the RdbmsScheme.
 * @param pickle the XML tree of the pickle.
 */
  public void pickle(BISession session, XElem pickle)
  {
    BRdbmsScheme scheme = ((BRdbmsSession)session).getScheme();
    // The scheme's type string is stored under "scheme". unpickle reads this same attribute back
    // through BTypeSpec to recreate the scheme, so the two names must match.
    pickle.addAttr("scheme", scheme.getType().toString());
    // The scheme then adds its own session details to the same element.
    scheme.pickle(session, pickle);
  }

/**
 * Delegate to the scheme of the RdbmsSession to reconstruct the session.
 *
 * @param host the BHost for the BRdbmsSession
 * @param pickle the XML tree of the RdbmsSession.
 */
  public BISession unpickle(BHost host, XElem pickle)
  {
    // A fresh instance of the pickled scheme type rebuilds the session. The host argument is not
    // used.
    BRdbmsScheme scheme = (BRdbmsScheme)BTypeSpec.make(pickle.get("scheme")).getInstance();
    return scheme.unpickle(pickle);
  }

/**
 * The singleton instance of this agent.
 */
  public static final BRdbmsSessionAgent INSTANCE = new BRdbmsSessionAgent();

  public Type getType() { return TYPE; }

  /**
   * BRdbmsSessionAgent type.
   */
  public static final Type TYPE = Sys.loadType(BRdbmsSessionAgent.class);

}
