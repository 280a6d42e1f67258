// Stand-in for Niagara's com.tridium.fox.sys.BFoxService: the station's fox server on 127.0.0.1 at its port property; logs users of the station's user service in and hands each circuit to its session's channel.
package com.tridium.fox.sys;

import com.tridium.fox.message.FoxMessage;
import com.tridium.fox.session.FoxCircuit;
import com.tridium.fox.session.FoxException;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;
import javax.baja.security.AuthenticationException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;

public class BFoxService
  extends BComponent
{
  public static final Property port = newProperty(0, 1911, null);
  public int getPort() { return getInt(port); }
  public void setPort(int v) { setInt(port, v); }

  /** Makes the channel type available to every session, under the channel's name. */
  public void registerChannel(Type type)
  {
    channelTypes.put(((BFoxChannel)type.getInstance()).getChannelName(), type);
  }

  public void started() throws Exception
  {
    // This stub listens only on the loopback address, unlike Niagara's fox service, which takes
    // connections from other hosts on the network.
    server = new ServerSocket(getPort(), 50, InetAddress.getLoopbackAddress());
    daemon("Fox:Server", () -> { while (!server.isClosed()) { Socket s = server.accept(); daemon("Fox:Connection", () -> serve(s)); } });
  }

  public void stopped() throws Exception { if (server != null) server.close(); }

  private void serve(Socket s) throws Exception
  {
    // the opening message is read unbuffered, so that the circuit made next loses no bytes
    DataInputStream din = new DataInputStream(s.getInputStream());
    din.read();
    FoxMessage open = FoxMessage.read(din);
    String kind = open.getString("kind", "");
    FoxCircuit c = new FoxCircuit(open.getString("command", kind), s);
    try
    {
      if (kind.equals("connect")) login(c, open);
      else circuit(c, open);
    }
    catch (Exception e)
    {
      LOG.warning("fox " + c.command + ": " + e);
      try { c.writeError(e); } catch (IOException ignore) { }
    }
    finally { c.close(); }
  }

  private void login(FoxCircuit c, FoxMessage hello) throws Exception
  {
    BUser user = ((BUserService)Sys.getService(BUserService.TYPE)).getUser(hello.getString("user", ""));
    if (user == null || !user.getPassword().getValue().equals(hello.getString("password", "")))
      throw new AuthenticationException("Bad user name or password");
    int id = nextId.incrementAndGet();
    sessions.put(id, new FoxServerSession(user));
    LOG.info("fox login " + user.getUsername() + " (" + hello.getString("app", "") + ")");
    FoxMessage ok = new FoxMessage();
    ok.add("session", id);
    c.writeMessage(ok);
    try { while (c.getInputStream().read() >= 0) { } }
    finally { sessions.remove(id); }
  }

  private void circuit(FoxCircuit c, FoxMessage open) throws Exception
  {
    FoxServerSession session = sessions.get(open.getInt("session", -1));
    if (session == null) throw new FoxException("No such session");
    String name = open.getString("channel", "");
    Type type = channelTypes.get(name);
    if (type == null) throw new FoxException("No such channel: " + name);
    session.getChannels().get(name, type).circuitOpened(c);
  }

  private interface Job { void run() throws Exception; }
  private static void daemon(String name, Job job)
  {
    Thread t = new Thread(() -> {
      try { job.run(); }
      catch (Exception e) { if (!(e instanceof java.net.SocketException)) LOG.warning(name + ": " + e); }
    }, name);
    t.setDaemon(true);
    t.start();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxService.class);

  private static final Logger LOG = Logger.getLogger("fox");
  private final Map<String, Type> channelTypes = new ConcurrentHashMap<>();
  private final Map<Integer, FoxServerSession> sessions = new ConcurrentHashMap<>();
  private final AtomicInteger nextId = new AtomicInteger();
  private volatile ServerSocket server;
}
