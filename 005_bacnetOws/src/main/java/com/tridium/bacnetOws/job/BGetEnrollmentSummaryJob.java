/*
 * Sends a GetEnrollmentSummary request to the device address held in its config and adds each
 * returned summary to the job as a child. The config's filters become the client call's arguments:
 * enum values are sent as ordinals and the priority range as a two-element array. On success it
 * logs a lexicon message and completes with success. On failure it records a failureCause and
 * rethrows. It has to be built with the network constructor, which also adds the config as the
 * "filter" child.
 */
package com.tridium.bacnetOws.job;

import com.tridium.bacnet.asn.NEnrollmentSummary;
import com.tridium.bacnet.job.BDeviceManagerJob;
import com.tridium.bacnetOws.datatypes.BGetESummConfig;

import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.job.BJobState;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BGetEnrollmentSummaryJob
  extends BDeviceManagerJob
{
////////////////////////////////////////////////////////////////
// Public
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGetEnrollmentSummaryJob.class);

  /**
   * The no-argument form sets neither the network nor params. run rejects the missing network.
   */
  public BGetEnrollmentSummaryJob() {}

  public BGetEnrollmentSummaryJob(BBacnetNetwork bacnet, BGetESummConfig p)
  {
    super(bacnet);
    this.params = p;
    // The config is kept in the field for run and also added as the "filter" slot, so the criteria
    // are stored with the job's results.
    add("filter", p);
  }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  public void run(Context cx)
    throws Exception
  {
    // The network comes from the parent constructor. A job made with the no-argument constructor
    // fails here before any request is sent.
    if (bacnet == null)
    {
      throw new IllegalStateException("Must submit thru BacnetNetwork.submitDeviceManagerJob()");
    }
    // With no config, run returns without sending a request or completing the job.
    if (params == null)
    {
      return;
    }
    if (logger.isLoggable(Level.FINE))
    {
      logger.fine("Getting enrollment information from " + params.getDeviceAddress()
                  + "\nCriteria:" + params);
    }
    try
    {
      // The priority filter goes as {min, max}. The acknowledgment filter and event state go as
      // their ordinals.
      Vector esum = client().getEnrollmentSummary(params.getDeviceAddress(),
                                                  params.getAcknowledgmentFilter().getOrdinal(),
                                                  params.getEnrollmentFilter(),
                                                  params.getEventState().getOrdinal(),
                                                  params.getEventTypeFilter(),
                                                  new int[] { params.getPriority().getMinPriority(),
                                                              params.getPriority().getMaxPriority()},
                                                  params.getNotificationClassFilter());

      logger.fine("Enrollment Summary response:");
      Iterator it = esum.iterator();
      NEnrollmentSummary nesum;
      // i only numbers the console printout. Pre-increment makes the first entry #1.
      for (int i = 0; it.hasNext(); )
      {
        nesum = (NEnrollmentSummary)it.next();
        System.out.println("\nEnrollmentSummary #" + (++i) + ':' + nesum);
        // Each summary is turned into a job child by toJob and added with a null name.
        add(null, nesum.toJob());
      }
      System.out.println("\n");
      log().success(lex.getText("getESumm.success"));
      complete(BJobState.success);
    }
    catch(Exception e)
    {
      logger.log(Level.INFO, "Exception sending GetEnrollmentSummary to " +
                             params.getDeviceAddress() + ": " + e, e);
      // The lexicon pattern receives the exception as argument {0}. failureCause holds
      // e.toString(), and the exception is rethrown to the caller of run.
      String msg = MessageFormat.format(lex.getText("getESumm.fail"), e);
      add("failureCause", BString.make(e.toString()));
      log().failed(msg);
      throw e;
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  static Lexicon lex = Lexicon.make("bacnetOws");
  private BGetESummConfig params;
}
