// Stand-in for Niagara's com.tridium.fox.sys.BFoxSession: a fox session to a station on a host (host, port and station name; connects through a BFoxClientConnection with the credentials set).
package com.tridium.fox.sys;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxSession
  extends BObject
  implements BISession
{
  public BFoxSession(BHost host, int port, String stationName) { this.host = host; this.port = port; this.stationName = stationName; connection.setRemoteHost(host, port); }

  public String getStationName() { return stationName; }

  public BFoxClientConnection getConnection() { return connection; }

  public void connect() throws Exception { connection.connect(); }
  public void disconnect() { connection.disconnect(); }
  public boolean isConnected() { return connection.isConnected(); }
  public BOrd getAbsoluteOrd() { return BOrd.make(host.getAbsoluteOrd() + "|fox:" + port); }
  public String toString() { return stationName + " on " + host; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxSession.class);

  private final BHost host;
  private final int port;
  private final String stationName;
  private final BFoxClientConnection connection = new BFoxClientConnection();
}
