// Stand-in for Niagara's com.tridium.history.util.BICombinableHistory: a query result that can be joined with a newer one (live updates).
package com.tridium.history.util;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BIObject;

public interface BICombinableHistory
  extends BIObject
{
  boolean isEmpty();
  BAbsTime lastTimestamp();
}
