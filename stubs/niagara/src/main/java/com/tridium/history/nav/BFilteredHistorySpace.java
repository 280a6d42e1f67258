// Stand-in for Niagara's com.tridium.history.nav.BFilteredHistorySpace: a history space seen through device and history filters.
package com.tridium.history.nav;

import javax.baja.history.BHistorySpace;
import javax.baja.nre.util.IFilter;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFilteredHistorySpace
  extends BFilteredHistoryNavNode
{
  public BFilteredHistorySpace(BHistorySpace space, IFilter deviceFilter, IFilter historyFilter) { super(space, deviceFilter, historyFilter); }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFilteredHistorySpace.class);
}
