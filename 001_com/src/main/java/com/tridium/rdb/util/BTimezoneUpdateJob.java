/*
 * Abstract update job that adds nothing to BRdbmsUpdateJob. Subclasses still supply
 * getTableNamesToUpdate and updateTable.
 */
package com.tridium.rdb.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BTimezoneUpdateJob extends BRdbmsUpdateJob
{

  public BTimezoneUpdateJob(BRdbmsUpdater updater)
  {
    super(updater);
  }

  public BTimezoneUpdateJob()
  {

  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimezoneUpdateJob.class);
}
