// Stand-in for Niagara's javax.baja.job.JobLog: the list of timestamped entries a job writes while it runs.
package javax.baja.job;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import javax.baja.log.Log;

public class JobLog
{
  public static final int START = 0, MESSAGE = 1, SUCCESS = 2, FAILED = 3;

  /** One entry: its kind, time, text and (for failures) the stack trace. */
  public static class Item
  {
    /**
     * Items carry no timestamp in this stub, unlike Niagara's job log entries, which record their
     * time.
     */
    Item(int id, String message, String details) { this.id = id; this.message = message; this.details = details; }
    public String getMessage() { return message; }
    public String getDetails() { return details; }
    public String toString() { return NAMES[id] + ": " + message; }
    private final int id;
    private final String message, details;
  }

  public void start(String msg) { add(START, msg, null); }
  public void message(String msg) { add(MESSAGE, msg, null); }
  public void success(String msg) { add(SUCCESS, msg, null); }
  public void failed(String msg) { add(FAILED, msg, null); }
  public void failed(String msg, Throwable t)
  {
    StringWriter sw = new StringWriter();
    if (t != null) t.printStackTrace(new PrintWriter(sw));
    add(FAILED, t == null || t.getMessage() == null ? msg : msg + ": " + t.getMessage(), sw.toString());
  }

  public synchronized Item[] getItems() { return items.toArray(new Item[0]); }
  public synchronized int size() { return items.size(); }

  private synchronized void add(int id, String msg, String details)
  {
    items.add(new Item(id, msg, details));
    LOG.trace(NAMES[id] + ": " + msg);
  }

  private static final String[] NAMES = { "start", "message", "success", "failed" };
  private static final Log LOG = Log.getLog("job");
  private final List<Item> items = new ArrayList<>();
}
