// Stand-in for Niagara's com.tridium.workbench.job.JobEvent: a job was added (1) or removed (2), or changed (5, with the component event).
package com.tridium.workbench.job;

import javax.baja.job.BJob;
import javax.baja.sys.BComponentEvent;

public class JobEvent
{
  public static final int JOB_ADDED = 1, JOB_REMOVED = 2, COMPONENT_EVENT = 5;

  public JobEvent(int id, BJob job, BComponentEvent event) { this.id = id; this.job = job; this.event = event; }

  public int getId() { return id; }
  public BJob getJob() { return job; }
  public BComponentEvent getComponentEvent() { return event; }
  public String toString() { return "JobEvent " + id + " " + job.getName(); }

  private final int id;
  private final BJob job;
  private final BComponentEvent event;
}
