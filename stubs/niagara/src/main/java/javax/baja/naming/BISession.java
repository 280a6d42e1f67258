// Stand-in for Niagara's javax.baja.naming.BISession: a connection to something under a host.
package javax.baja.naming;

import javax.baja.sys.BIObject;

public interface BISession
  extends BIObject
{
  void connect() throws Exception;
  void disconnect();
  boolean isConnected();
  BOrd getAbsoluteOrd();
}
