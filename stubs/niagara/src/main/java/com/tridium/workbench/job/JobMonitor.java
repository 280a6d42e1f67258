// Stand-in for Niagara's com.tridium.workbench.job.JobMonitor: watches the job service (the station's, else the
// standalone one) and tells its listeners of added, removed and changed jobs. While it has listeners it polls every
// 100 ms on a daemon thread; poll() does one check at once.
package com.tridium.workbench.job;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.BInteger;
import javax.baja.sys.Property;

public class JobMonitor
{
  public static JobMonitor get() { return INSTANCE; }

  public BJobService[] list() { return new BJobService[] { BJobService.getService() }; }

  public synchronized void addListener(JobListener l)
  {
    listeners.add(l);
    if (thread == null)
    {
      snapshot();
      thread = new Thread(this::loop, "JobMonitor");
      thread.setDaemon(true);
      thread.start();
    }
  }

  public synchronized void removeListener(JobListener l) { listeners.remove(l); }

  /** Compares the jobs with the last look and sends the events. */
  public synchronized void poll()
  {
    Map<BJob, String> old = seen;
    snapshot();
    List<JobEvent> events = new ArrayList<>();
    for (BJob j : seen.keySet()) if (!old.containsKey(j)) events.add(new JobEvent(JobEvent.JOB_ADDED, j, null));
    for (BJob j : old.keySet()) if (!seen.containsKey(j)) events.add(new JobEvent(JobEvent.JOB_REMOVED, j, null));
    for (Map.Entry<BJob, String> e : seen.entrySet())
    {
      String before = old.get(e.getKey());
      if (before == null || before.equals(e.getValue())) continue;
      BJob j = e.getKey();
      Property p = before.startsWith(j.getJobState() + " ") ? BJob.progress : BJob.jobState;
      events.add(new JobEvent(JobEvent.COMPONENT_EVENT, j, new BComponentEvent(BComponentEvent.PROPERTY_CHANGED, j, p, j.get(p), null)));
    }
    for (JobEvent ev : events) for (JobListener l : listeners) l.jobEvent(ev);
  }

  private void snapshot()
  {
    seen = new HashMap<>();
    for (BJobService s : list())
      for (BJob j : s.getJobs()) seen.put(j, j.getJobState() + " " + j.getProgress() + " " + j.getLog().size());
  }

  private void loop()
  {
    while (true)
    {
      synchronized (this) { if (listeners.isEmpty()) { thread = null; return; } }
      poll();
      try { Thread.sleep(100); } catch (InterruptedException e) { return; }
    }
  }

  private static final JobMonitor INSTANCE = new JobMonitor();
  private final List<JobListener> listeners = new CopyOnWriteArrayList<>();
  private Map<BJob, String> seen = new HashMap<>();
  private Thread thread;
}
