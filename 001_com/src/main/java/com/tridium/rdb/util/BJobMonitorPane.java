/*
 * Submits one updater's job on a network and shows progress bars for that job only. In started the
 * updater is placed in the network's "updater" slot, read back, asked to submit its job, and
 * removed again. The returned ord is kept. The pane then registers as a job listener and builds
 * its list. A component event goes to the matching bar through barByJob, and any other job event
 * rebuilds the whole list. Each job service that has jobs gets a header row with a close-all
 * button, followed by bars for its jobs whose slot path ord equals the kept ord.
 */
package com.tridium.rdb.util;

import com.tridium.fox.sys.BFoxSession;
import com.tridium.ui.theme.Theme;
import com.tridium.workbench.job.BJobBar;
import com.tridium.workbench.job.JobEvent;
import com.tridium.workbench.job.JobListener;
import com.tridium.workbench.job.JobMonitor;

import java.util.HashMap;

import javax.baja.gx.BImage;
import javax.baja.gx.BInsets;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.rdb.BRdbmsNetwork;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BBorder;
import javax.baja.ui.BButton;
import javax.baja.ui.BLabel;
import javax.baja.ui.BWidget;
import javax.baja.ui.Command;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.enums.BButtonStyle;
import javax.baja.ui.enums.BHalign;
import javax.baja.ui.enums.BValign;
import javax.baja.ui.pane.BBorderPane;
import javax.baja.ui.pane.BEdgePane;
import javax.baja.ui.pane.BGridPane;
import javax.baja.ui.pane.BScrollPane;

public class BJobMonitorPane
  extends BEdgePane
  implements JobListener
{
  /**
   * Replaced in started by the instance read back from the network's "updater" slot, and that
   * instance submits the job.
   */
  private BRdbmsUpdater updater;
  private BRdbmsNetwork network;
  /**
   * Ord of the submitted job, set in started. reload shows only jobs whose slot path ord equals
   * it.
   */
  private BOrd jobOrd;
  static BImage image =
    BImage.make("module://icons/x16/close.png");
  static BBorder headerBorder =
    BBorder.make("bottom(solid 1 black)");
  static BInsets headerInsets =
    BInsets.make(5, 5, 5, 5);
  static BBorder border =
    BBorder.make("bottom(solid 1 #ccc)");
  static BInsets insets =
    BInsets.make(2, 5, 2, 5);
  /**
   * Single-column grid holding header rows and bar rows, emptied and refilled by each reload.
   */
  BGridPane list = new BGridPane(1);
  /**
   * Job to displayed bar, so component events can be routed. It is cleared together with the grid
   * so the two stay in step.
   */
  HashMap barByJob = new HashMap();
  /**
   * When non-null, reload skips every other service, compared by identity.
   */
  BJobService filterService;

  public BJobMonitorPane(BRdbmsUpdater updater, BRdbmsNetwork network)
  {
    this.updater = updater;
    this.network = network;

    list.setRowGap(0);
    list.setStretchColumn(0);
    list.setColumnAlign(BHalign.fill);
    list.setValign(BValign.top);
    setCenter(new BScrollPane(list));
  }

  @Override
  public void started()
    throws Exception
  {
    // The updater is parented under the network before its action is invoked. It is removed right
    // after submission, so the slot exists only while the job is being submitted.
    network.add("updater", updater);

    updater = (BRdbmsUpdater)network.get("updater");
    jobOrd = updater.submitUpdateJob();

    network.remove(updater);

    super.started();

    // Registered after super.started and removed in stopped, so events arrive only while the pane
    // is started.
    JobMonitor.get().addListener(this);
    // Builds the list once so that jobs already present appear before any event arrives.
    reload();
  }

  @Override
  public void stopped()
    throws Exception
  {
    super.stopped();
    JobMonitor.get().removeListener(this);
  }

////////////////////////////////////////////////////////////////
// JobListener
////////////////////////////////////////////////////////////////

  public void jobEvent(JobEvent event)
  {
    // a component event on a job is forwarded to its bar
    if (event.getId() == JobEvent.COMPONENT_EVENT)
    {
      // Null when the job has no bar, for example a job with a different ord, and then the event
      // is dropped.
      BJobBar bar = (BJobBar)barByJob.get(event.getJob());
      if (bar != null)
        bar.handleComponentEvent(event.getComponentEvent());
    }
    else
    {
      reload();
    }
  }

////////////////////////////////////////////////////////////////
// Util
////////////////////////////////////////////////////////////////

  public void reload()
  {
    list.removeAll();
    barByJob.clear();

    BJobService[] services = JobMonitor.get().list();
    String label;
    // Counts bars across all services so that row names "bar0", "bar1" and so on stay unique.
    // Header rows use the service index i instead.
    int n = 0;
    for(int i=0; i<services.length; ++i)
    {
      BJobService service = services[i];

      BJob[] jobs = services[i].getJobs();
      if (jobs.length == 0) continue;

      if (filterService != null)
      {
        if (filterService != service) continue;
      }

      // label (close all)
      try
      {
        // The label reads "<station> on <host>". Any exception, such as a session that is not a
        // fox session, falls back to the service's nav ord text.
        BHost host = service.getHost();
        BFoxSession session = (BFoxSession)service.getSession();
        StringBuffer s = new StringBuffer();
        s.append(session.getStationName()).append(" on ").append(host.getNavDisplayName(null));
        label = s.toString();
      }
      catch(Exception e)
      {
        label = service.getNavOrd().toString();
      }

      BLabel sl = new BLabel(label);
      sl.setFont(Theme.widget().getBoldText());

      BButton button = new BButton(new CloseAll(this, this, service));
      button.setButtonStyle(BButtonStyle.toolBar);

      BEdgePane top = new BEdgePane();
      top.setLeft(sl);
      top.setRight(button);

      BBorderPane bp = new BBorderPane(top, headerBorder, headerInsets);
      bp.setFill(Theme.widget().getControlBackground());

      // The header is added before its jobs are filtered, so a service whose jobs all have other
      // ords still shows a header with no bars.
      list.add("label"+i, bp);

      // jobs
      for(int j=0; j<jobs.length; ++j)
      {
        BJob job = jobs[j];
        if (!job.getSlotPathOrd().equals(jobOrd)) continue;

        BJobBar bar = BJobBar.makeFor(job);
        bar.load(job);
        barByJob.put(job, bar);
        list.add("bar"+(n++), new BBorderPane(bar, border, insets));
      }
    }
  }

  /**
   * Command with an empty label that shows the close icon and disposes one service's jobs.
   */
  static class CloseAll
    extends Command
  {
    public CloseAll(BJobMonitorPane pane, BWidget owner, BJobService service)
    {
      super(owner, "");
      this.pane = pane;
      this.service = service;
    }

    public BImage getIcon()
    {
      return image;
    }

    public CommandArtifact doInvoke()
    {
      BJob[] jobs = service.getJobs();
      for(int i=0; i<jobs.length; ++i)
      {
        // Jobs whose state is running are left untouched; every other job of the service is
        // disposed.
        if (!jobs[i].getJobState().isRunning())
          jobs[i].dispose();
      }
      return null;
    }

    BJobService service;
    private final BJobMonitorPane pane;
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BJobMonitorPane.class);
}
