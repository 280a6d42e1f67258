// Stand-in for Niagara's com.tridium.workbench.job.BJobBar: a bar showing a job's name, state, progress and last log message.
package com.tridium.workbench.job;

import javax.baja.job.BJob;
import javax.baja.job.JobLog;
import javax.baja.sys.BComponentEvent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BJobBar
  extends BWidget
{
  public static final Property jobName = newProperty(0, "", null);
  public static final Property state = newProperty(0, "", null);
  public static final Property progress = newProperty(0, 0, null);
  public static final Property message = newProperty(0, "", null);

  public static BJobBar makeFor(BJob job) { return new BJobBar(); }

  /** Shows the job as it is now. */
  public void load(BJob job)
  {
    this.job = job;
    setString(jobName, job.getDisplayName(null));
    setString(state, job.getJobState().getTag());
    setInt(progress, job.getProgress());
    JobLog.Item[] items = job.getLog().getItems();
    setString(message, items.length == 0 ? "" : items[items.length - 1].getMessage());
  }

  public void handleComponentEvent(BComponentEvent e)
  {
    BJob j = e.getSourceComponent() instanceof BJob ? (BJob)e.getSourceComponent() : job;
    if (j != null) load(j);
  }

  public String getState() { return getString(state); }
  public int getProgress() { return getInt(progress); }
  public String getMessage() { return getString(message); }

  public String describe() { return getString(jobName) + " " + getState() + " " + getProgress() + "% " + getMessage(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobBar.class);
  private BJob job;
}
