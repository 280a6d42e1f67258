// Stand-in for Niagara's javax.baja.job.BSimpleJob: a job whose work is run(Context); its end sets success, canceled or failed.
package javax.baja.job;

import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BSimpleJob
  extends BJob
{
  public abstract void run(Context cx) throws Exception;

  public void doRun(Context cx)
  {
    thread = Thread.currentThread();
    try
    {
      run(cx);
      if (isCancelRequested()) canceled(); else success();
    }
    catch (JobCancelException e) { log().message("Canceled"); canceled(); }
    catch (InterruptedException e) { if (isCancelRequested()) canceled(); else failed(e); }
    catch (Throwable e) { if (isCancelRequested() && e.getCause() instanceof InterruptedException) canceled(); else failed(e); }
    finally { thread = null; }
  }

  /** Cancel also interrupts the job's thread, to wake it from waits. */
  public void doCancel(Context cx)
  {
    super.doCancel(cx);
    Thread t = thread;
    if (t != null) t.interrupt();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleJob.class);

  private volatile Thread thread;
}
