// Stand-in for Niagara's com.tridium.history.nav.BFilteredHistoryNavNode: a nav node showing only the devices and histories that filters accept.
package com.tridium.history.nav;

import java.util.ArrayList;
import java.util.List;

import javax.baja.history.BHistoryDevice;
import javax.baja.history.BHistoryService;
import javax.baja.history.BHistorySpace;
import javax.baja.history.BIHistory;
import javax.baja.naming.BOrd;
import javax.baja.nav.BINavNode;
import javax.baja.nre.util.IFilter;
import javax.baja.sys.BIcon;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFilteredHistoryNavNode
  extends BObject
  implements BINavNode
{
  /** The filtered node for a space, a device or a history; any other object stands for the station's history space. */
  public static BINavNode make(BObject obj, IFilter deviceFilter, IFilter historyFilter, Context cx)
  {
    if (obj instanceof BHistorySpace) return new BFilteredHistorySpace((BHistorySpace)obj, deviceFilter, historyFilter);
    if (obj instanceof BINavNode && (obj instanceof BHistoryDevice || obj instanceof BIHistory)) return new BFilteredHistoryNavNode((BINavNode)obj, deviceFilter, historyFilter);
    return new BFilteredHistorySpace(BHistoryService.getStationDatabase(), deviceFilter, historyFilter);
  }

  public BFilteredHistoryNavNode(BINavNode node, IFilter deviceFilter, IFilter historyFilter) { this.node = node; this.deviceFilter = deviceFilter; this.historyFilter = historyFilter; }

  public String getNavName() { return node.getNavName(); }
  public String getNavDisplayName(Context cx) { return node.getNavDisplayName(cx); }
  public BIcon getNavIcon() { return node.getNavIcon(); }
  public BOrd getNavOrd() { return node.getNavOrd(); }

  /** The accepted histories, and the devices the device filter accepts that hold accepted histories. */
  public BINavNode[] getNavChildren()
  {
    List<BINavNode> l = new ArrayList<>();
    for (BINavNode kid : node.getNavChildren())
    {
      if (kid instanceof BIHistory) { if (historyFilter == null || historyFilter.accept(kid)) l.add(kid); continue; }
      if (deviceFilter != null && !deviceFilter.accept(kid)) continue;
      BFilteredHistoryNavNode f = new BFilteredHistoryNavNode(kid, deviceFilter, historyFilter);
      if (f.getNavChildren().length > 0) l.add(f);
    }
    return l.toArray(new BINavNode[0]);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilteredHistoryNavNode.class);

  private final BINavNode node;
  private final IFilter deviceFilter, historyFilter;
}
