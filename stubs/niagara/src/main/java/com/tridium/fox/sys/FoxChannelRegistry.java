// Stand-in for Niagara's fox channel registry: the channels of one connection or session by name, made from their type on first use.
package com.tridium.fox.sys;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.sys.Type;

public class FoxChannelRegistry
{
  FoxChannelRegistry(BFoxClientConnection connection, FoxServerSession session) { this.connection = connection; this.session = session; }

  public synchronized BFoxChannel get(String name) { return channels.get(name); }

  /** The channel of that name, made of the given type when the connection has none yet. */
  public synchronized BFoxChannel get(String name, Type type)
  {
    BFoxChannel c = channels.get(name);
    if (c == null)
    {
      c = (BFoxChannel)type.getInstance();
      c.connection = connection;
      c.session = session;
      channels.put(name, c);
    }
    return c;
  }

  private final Map<String, BFoxChannel> channels = new LinkedHashMap<>();
  private final BFoxClientConnection connection;
  private final FoxServerSession session;
}
