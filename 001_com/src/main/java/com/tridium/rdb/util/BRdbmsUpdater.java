package com.tridium.rdb.util;

import javax.baja.job.BJob;
import javax.baja.naming.BOrd;
import javax.baja.naming.BOrdList;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsUpdater is intended to be subclassed for the purpose of providing
 * a BComponent that can be used to instantiate a job that performs necessary
 * table updates on a collection of databases
 */
public abstract class BRdbmsUpdater extends BComponent
{
  /**
   * Ords of the databases the update job resolves and updates. The multiLine facet edits them one
   * per line.
   */
  public BOrdList getDatabaseOrds() { return (BOrdList)get(databaseOrds); }
  public void setDatabaseOrds(BOrdList v) { set(databaseOrds, v, null); }
  public static final Property databaseOrds = newProperty(0, BOrdList.NULL, BFacets.make("multiLine", true));

  /**
   * Returns the ord of the job that was submitted. BJobMonitorPane uses it to pick out that job's
   * bar.
   */
  public BOrd submitUpdateJob() { return (BOrd)invoke(submitUpdateJob, null, null); }
  public static final Action submitUpdateJob = newAction(0, null);

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsUpdater.class);

  public BRdbmsUpdater()
  {

  }

  public BOrd doSubmitUpdateJob(Context cx)
  {
    return (BOrd)getUpdateJob().submit(cx);
  }

  /**
   * Supplies the job that each submitUpdateJob invocation submits.
   */
  protected abstract BJob getUpdateJob();

}
