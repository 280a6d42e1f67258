// Stand-in for Niagara's com.tridium.workbench.nav.BSessionAgent: saves a session to XML (pickle) and makes it again (unpickle) when Workbench restarts.
package com.tridium.workbench.nav;

import javax.baja.agent.BIAgent;
import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.xml.XElem;

public abstract class BSessionAgent
  extends BObject
  implements BIAgent
{
  public abstract void pickle(BISession session, XElem pickle);
  public abstract BISession unpickle(BHost host, XElem pickle);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSessionAgent.class);
}
