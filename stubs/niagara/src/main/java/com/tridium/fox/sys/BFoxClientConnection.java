// Stand-in for Niagara's com.tridium.fox.sys.BFoxClientConnection: logs in to a station's fox server over TCP and opens circuits (one socket each) for its channels.
package com.tridium.fox.sys;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.Fox;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxException;
import java.net.Socket;
import javax.baja.naming.BHost;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxClientConnection
  extends BComponent
{
  public void setRemoteHost(BHost host, int port) { this.host = host.getHostname(); this.port = port; }
  public void setCredentials(BUsernameAndPassword credentials) { this.credentials = credentials; }

  /** Logs in; a refused login is thrown as the station's exception. */
  public void connect() throws Exception
  {
    FoxCircuit c = new FoxCircuit("connect", new Socket(host, port));
    FoxMessage hello = new FoxMessage();
    hello.add("kind", "connect");
    hello.add("app", Fox.appName + " " + Fox.appVersion);
    hello.add("user", credentials.getUsername());
    hello.add("password", credentials.getPassword().getValue());
    c.writeMessage(hello);
    try { sessionId = c.readMessage().getInt("session", -1); }
    catch (Exception e) { c.close(); throw e; }
    sessionCircuit = c;
  }

  public boolean isConnected() { return sessionCircuit != null; }

  public void disconnect()
  {
    if (sessionCircuit != null) sessionCircuit.close();
    sessionCircuit = null;
  }

  public FoxChannelRegistry getChannels() { return channels; }

  FoxCircuit openCircuit(String channel, String command) throws Exception
  {
    if (sessionCircuit == null) throw new FoxException("Not connected");
    // This stub opens a new socket for each circuit and names the session by its id in the opening
    // message, unlike Niagara's fox, which carries all circuits of a session over its one
    // connection.
    FoxCircuit c = new FoxCircuit(command, new Socket(host, port));
    FoxMessage open = new FoxMessage();
    open.add("kind", "circuit");
    open.add("session", sessionId);
    open.add("channel", channel);
    open.add("command", command);
    c.writeMessage(open);
    return c;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxClientConnection.class);

  private String host;
  private int port;
  private BUsernameAndPassword credentials;
  private FoxCircuit sessionCircuit;
  private int sessionId;
  private final FoxChannelRegistry channels = new FoxChannelRegistry(this, null);
}
