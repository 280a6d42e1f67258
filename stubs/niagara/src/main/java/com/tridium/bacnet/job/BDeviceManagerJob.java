// Stand-in for Niagara's com.tridium.bacnet.job.BDeviceManagerJob: a job run on a BACnet network, with the network's client and server layers.
package com.tridium.bacnet.job;

import com.tridium.bacnet.stack.client.BBacnetClientLayer;
import com.tridium.bacnet.stack.server.BBacnetServerLayer;
import java.util.logging.Logger;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BSimpleJob;
import javax.baja.job.JobCancelException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BDeviceManagerJob
  extends BSimpleJob
{
  public BDeviceManagerJob() { }
  public BDeviceManagerJob(BBacnetNetwork bacnet) { this.bacnet = bacnet; }

  protected BBacnetClientLayer client() { return bacnet.getBacnetComm().getClient(); }
  protected BBacnetServerLayer server() { return bacnet.getBacnetComm().getServer(); }

  /** Ends the job as canceled when a cancel was asked for. */
  protected void checkCancel(String msg) { if (isCancelRequested()) throw new JobCancelException(msg); }

  /** Progress of step i of n, mapped into the range from..to percent. */
  protected void progress(int i, int n, int from, int to) { progress(from + (n == 0 ? 0 : (to - from) * (i + 1) / n)); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BDeviceManagerJob.class);

  protected BBacnetNetwork bacnet;
  protected static final Logger logger = Logger.getLogger("bacnet.job");
}
