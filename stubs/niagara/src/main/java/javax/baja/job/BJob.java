// Stand-in for Niagara's javax.baja.job.BJob: a job that a job service runs on its own thread, with state, progress and log.
package javax.baja.job;

import javax.baja.naming.BOrd;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BJob
  extends BComponent
{
  public static final Property jobState = newProperty(Flags.READONLY | Flags.TRANSIENT, BJobState.unknown, null);
  public static final Property progress = newProperty(Flags.READONLY | Flags.TRANSIENT, 0, null);
  public static final Property startTime = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Property endTime = newProperty(Flags.READONLY | Flags.TRANSIENT, BAbsTime.NULL, null);
  public static final Action cancel = newAction(0, null);
  public static final Action dispose = newAction(0, null);

  public BJobState getJobState() { return (BJobState)get(jobState); }
  public void setJobState(BJobState v) { set(jobState, v, null); }
  public int getProgress() { return getInt(progress); }
  public void setProgress(int v) { setInt(progress, v, null); }
  public void dispose() { invoke(dispose, null, null); }

  /** Submits this job to the job service (the station's, else the standalone one) and answers its ord. */
  public BOrd submit(Context cx) { return BJobService.getService().submit(this, cx); }

  /** Runs the job's work on the calling thread; the service calls it on the job's own thread. */
  public abstract void doRun(Context cx) throws Exception;

  /** Asks the job to stop; the run ends as canceled. */
  public void doCancel(Context cx)
  {
    if (getJobState().isRunning()) setJobState(BJobState.canceling);
    cancelRequested = true;
  }


  public JobLog log() { return log; }
  public JobLog getLog() { return log; }
  /** Removes the job from its service. */
  public void doDispose(Context cx) { if (getParent() instanceof BComponent) ((BComponent)getParent()).remove(this); }

  public BOrd getSlotPathOrd() { return BOrd.make(getSlotPath().toString()); }
  public boolean isAlive() { return getJobState().isRunning(); }

  protected void progress(int percent) { setProgress(Math.max(0, Math.min(100, percent))); }
  public boolean isCancelRequested() { return cancelRequested; }

  /** Logs the failure and ends the job as failed. */
  public void failed(Throwable t) { log.failed("Job failed", t); complete(BJobState.failed); }
  public void success() { complete(BJobState.success); }
  public void canceled() { complete(BJobState.canceled); }

  /** Sets the final state (once) and the end time, and wakes those waiting for it. */
  public void complete(BJobState state)
  {
    synchronized (this)
    {
      if (getJobState().isComplete()) return;
      set(endTime, BAbsTime.now());
      setJobState(state);
      notifyAll();
    }
  }

  /** Waits until the job is complete or the time is up; answers its state. */
  public synchronized BJobState join(long timeoutMillis) throws InterruptedException
  {
    long end = System.currentTimeMillis() + timeoutMillis;
    while (!getJobState().isComplete())
    {
      long left = end - System.currentTimeMillis();
      if (left <= 0) break;
      wait(left);
    }
    return getJobState();
  }

  void begin()
  {
    set(startTime, BAbsTime.now());
    setProgress(0);
    setJobState(BJobState.running);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJob.class);

  private final JobLog log = new JobLog();
  volatile boolean cancelRequested;
}
