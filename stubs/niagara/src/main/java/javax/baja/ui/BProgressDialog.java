// Stand-in for Niagara's javax.baja.ui.BProgressDialog: a modal dialog running a worker on its own thread; open() records
// it in BDialog.SHOWN and returns when the worker ends (or fails); the progress updates are kept for reading back.
package javax.baja.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BProgressDialog
  extends BDialog
{
  public static BProgressDialog open(BWidget owner, String title, Worker worker)
  {
    BProgressDialog d = new BProgressDialog(owner, title, worker);
    SHOWN.add(d);
    worker.dialog = d;
    Thread t = new Thread(() ->
    {
      try { worker.doRun(); }
      catch (Exception e) { d.failure = e; }
    }, "ProgressDialog:" + title);
    t.start();
    try { t.join(); }
    catch (InterruptedException e) { try { worker.doCancel(); } catch (Exception ignore) {} Thread.currentThread().interrupt(); }
    d.closed = true;
    return d;
  }

  private BProgressDialog(BWidget owner, String title, Worker worker) { super(owner, title, "", CANCEL, null); this.worker = worker; }

  public int getPercent() { return percent; }
  public String getMessage() { return message; }
  public List<String> getUpdates() { return Collections.unmodifiableList(updates); }
  public boolean isClosed() { return closed; }

  /** The job a progress dialog runs. */
  public abstract static class Worker
  {
    public abstract void doRun() throws Exception;
    public void doCancel() throws Exception { }
    public void updateProgress(int percent, String message)
    {
      BProgressDialog d = dialog;
      if (d == null) return;
      if (d.percent != percent || !message.equals(d.message)) d.updates.add(percent + "% " + message);
      d.percent = percent;
      d.message = message;
    }
    private volatile BProgressDialog dialog;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BProgressDialog.class);

  private final Worker worker;
  private volatile int percent;
  private volatile String message = "";
  private volatile Exception failure;
  private volatile boolean closed;
  private final List<String> updates = Collections.synchronizedList(new ArrayList<>());
}
