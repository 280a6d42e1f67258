// Stand-in for Niagara's javax.baja.naming.BHost: a host, by name, under which sessions are made.
package javax.baja.naming;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BHost
  extends BComponent
{
  public static BHost getHost(String name) { return HOSTS.computeIfAbsent(name, BHost::new); }

  public BHost() { this("localhost"); }
  private BHost(String name) { this.hostname = name; }

  public String getHostname() { return hostname; }
  public String getNavDisplayName(javax.baja.sys.Context cx) { return hostname; }
  public String toString() { return hostname; }
  public BOrd getAbsoluteOrd() { return BOrd.make("ip:" + hostname); }
  public BOrd getNavOrd() { return getAbsoluteOrd(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHost.class);

  private static final Map<String, BHost> HOSTS = new ConcurrentHashMap<>();
  private final String hostname;
}
