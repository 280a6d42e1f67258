// Stand-in for Niagara's javax.baja.job.BJobService: holds submitted jobs as children and runs each on its own thread.
package javax.baja.job;

import javax.baja.naming.BHost;
import javax.baja.naming.BISession;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BJobService
  extends BComponent
{
  /** The station's job service when the station has one, else a standalone service outside any station. */
  public static synchronized BJobService getService()
  {
    try { return (BJobService)Sys.getService(TYPE); }
    catch (Sys.ServiceNotFoundException e)
    {
      if (standalone == null) { standalone = new BJobService(); standalone.start(); }
      return standalone;
    }
  }

  /** Adds the job under this service, starts it on a new thread and answers the job's ord. */
  public BOrd submit(BJob job, Context cx)
  {
    synchronized (this) { add("job" + (++count), job); }
    job.begin();
    Thread t = new Thread(() ->
    {
      try { job.doRun(cx); if (!job.getJobState().isComplete()) job.success(); }
      catch (JobCancelException e) { job.canceled(); }
      catch (Throwable e) { job.failed(e); }
    }, "Job:" + job.getName());
    t.setDaemon(true);
    t.start();
    return this == standalone ? BOrd.make("slot:/" + job.getName()) : job.getSlotPathOrd();
  }

  public BJob[] getJobs() { return getChildren(BJob.class); }

  public BHost getHost() { return BHost.getHost("localhost"); }
  public BISession getSession() { return null; }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobService.class);

  private static BJobService standalone;
  private int count;
}
