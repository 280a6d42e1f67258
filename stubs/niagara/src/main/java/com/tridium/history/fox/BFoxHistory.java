// Stand-in for Niagara's com.tridium.history.fox.BFoxHistory: a history of a remote station read over fox (here: a local history seen through a session).
package com.tridium.history.fox;

import com.tridium.history.BHistory;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BFoxHistory
  extends BHistory
{
  public BFoxHistory() { }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFoxHistory.class);
}
