// Stand-in for the station side of a fox session: the logged-in user (as the calls' context) and the session's channels.
package com.tridium.fox.sys;

import javax.baja.sys.BFacets;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.user.BUser;

public class FoxServerSession
  implements Context
{
  FoxServerSession(BUser user) { this.user = user; }

  public BUser getUser() { return user; }
  public BFacets getFacets() { return BFacets.NULL; }
  public BObject getFacet(String name) { return null; }
  public FoxChannelRegistry getChannels() { return channels; }

  private final BUser user;
  private final FoxChannelRegistry channels = new FoxChannelRegistry(null, this);
}
