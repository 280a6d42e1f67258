// Stand-in for Niagara's com.tridium.fox.sys.BFoxChannel: a named channel of a fox session; on the client it opens circuits, in the station it gets them (with the session's user as context).
package com.tridium.fox.sys;

import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxException;
import com.tridium.fox.session.FoxRequest;
import com.tridium.fox.session.FoxResponse;
import com.tridium.fox.session.InvalidCommandException;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BFoxChannel
  extends BComponent
{
  protected BFoxChannel(String name)
  {
    this.channelName = name;
    this.log = Logger.getLogger("fox." + name);
  }

  public String getChannelName() { return channelName; }

  public FoxResponse process(FoxRequest request) throws Exception { throw new InvalidCommandException(request.command); }

  /** Station side: a client opened a circuit on this channel. */
  public void circuitOpened(FoxCircuit circuit) throws Exception { throw new InvalidCommandException(circuit.command); }

  /** Client side: opens a circuit to this channel of the station for the command. */
  public FoxCircuit openCircuit(String command) throws Exception
  {
    if (connection == null) throw new FoxException("Channel " + channelName + " is not on a client connection");
    return connection.openCircuit(channelName, command);
  }

  /** Station side: the context (user) of the session this channel belongs to. */
  public Context getSessionContext() { return session; }

  public boolean isTraceOn() { return log.isLoggable(Level.FINE); }
  public void trace(String msg) { log.fine(msg); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxChannel.class);

  private final String channelName;
  private final Logger log;
  BFoxClientConnection connection;
  FoxServerSession session;
}
