/*
 * Supplies the job that converts history tables for unicode. Each call to getUpdateJob builds a
 * new BHistoryUnicodeUpdateJob that is tied to this updater.
 */
package com.tridium.rdb.util.history;

import com.tridium.rdb.util.BRdbmsUpdater;

import javax.baja.job.BJob;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BHistoryUnicodeUpdater provides the job that updates the history
 * tables for unicode support.
 */
public class BHistoryUnicodeUpdater extends BRdbmsUpdater
{
  public BHistoryUnicodeUpdater()
  {
  }

////////////////////////////////////////////////////////////////
// Updater
////////////////////////////////////////////////////////////////

  public BJob getUpdateJob()
  {
    // A fresh job is made on each call, with this updater passed to its constructor.
    return new BHistoryUnicodeUpdateJob(this); 
  }

////////////////////////////////////////////////////////////////
// Type Mgmt
////////////////////////////////////////////////////////////////

  public Type getType()                      { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHistoryUnicodeUpdater.class);

}
