// Stand-in for Niagara's com.tridium.workbench.job.JobListener: told by the JobMonitor when jobs come, go or change.
package com.tridium.workbench.job;

public interface JobListener
{
  void jobEvent(JobEvent event);
}
