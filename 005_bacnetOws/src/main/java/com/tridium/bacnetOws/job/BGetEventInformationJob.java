/*
 * Reads the event states of a device found by object id. It prefers GetEventInformation and falls
 * back to GetAlarmSummary, and serviceChoice records which one was sent. Each event-information
 * summary is added to the job and also handed to the local server's event handler; alarm summaries
 * are only added. If the device supports neither service, the job gets a failureCause but run
 * returns normally. Any exception records a failureCause and is rethrown.
 */
package com.tridium.bacnetOws.job;

import com.tridium.bacnet.asn.NAlarmSummary;
import com.tridium.bacnet.asn.NEventSummary;
import com.tridium.bacnet.job.BDeviceManagerJob;
import com.tridium.bacnetOws.datatypes.BGetEventInfoConfig;

import java.text.MessageFormat;
import java.util.ListIterator;
import java.util.Vector;
import java.util.logging.Level;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BBacnetNetwork;
import javax.baja.bacnet.util.BacnetBitStringUtil;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

public class BGetEventInformationJob
  extends BDeviceManagerJob
{
////////////////////////////////////////////////////////////////
// Properties
////////////////////////////////////////////////////////////////

  /* ---- service choice --------------------------------------*/

  public static final Property serviceChoice = newProperty(0, -1, null);
  /**
   * Defaults to -1 and keeps that value when neither service is sent or the request throws.
   * Otherwise it is 29 or 3.
   */
  public int getServiceChoice() { return getInt(serviceChoice); }
  public void setServiceChoice(int v) { setInt(serviceChoice, v, null); }

////////////////////////////////////////////////////////////////
// Public
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGetEventInformationJob.class);

  public BGetEventInformationJob() {}

  public BGetEventInformationJob(BBacnetNetwork bacnet, BGetEventInfoConfig p)
  {
    super(bacnet);
    // Unlike the enrollment job, the config is only kept in the field and is not added as a child
    // slot.
    this.params = p;
  }

////////////////////////////////////////////////////////////////
// Implementation
////////////////////////////////////////////////////////////////

  public void run(Context cx)
    throws Exception
  {
    if (bacnet == null)
    {
      throw new IllegalStateException("Must submit thru BacnetNetwork.submitDeviceManagerJob()");
    }
    if (params == null)
    {
      return;
    }
    try
    {
      // An unknown object id throws here. The catch below turns that into a failureCause and
      // rethrows it.
      BBacnetDevice device = bacnet.lookupDeviceById(params.getObjectId());
      if (device == null)
      {
        throw new IllegalArgumentException("No BacnetDevice found for objectId " + params.getObjectId());
      }
      if (logger.isLoggable(Level.FINE))
      {
        logger.fine("Getting event information from " + device.getObjectId()
                    + " at " + device.getAddress() + "...");
      }
      // Support is read from the device's services-supported bit string, using the bit index for
      // the named service.
      if (device.isServiceSupported(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported",
                                                                    "getEventInformation")))
      {
        NEventSummary esum;
        ListIterator i;
        Vector v = client().getEventInformation(device.getAddress(), null);
        // Set only after the request returns, so a failed request leaves serviceChoice at -1.
        setServiceChoice(29); // GetEventInformation service choice
        for(i = v.listIterator(); i.hasNext(); )
        {
          esum = (NEventSummary)i.next();
          add(null, esum.toJob());
          // Besides becoming a job child, each summary goes to the server's event handler tagged
          // with the device's object id.
          server().getEventHandler().processEventSummary(esum, device.getObjectId());
        }
      }
      else if (device.isServiceSupported(BacnetBitStringUtil.getBitIndex("BacnetServicesSupported",
                                                                         "getAlarmSummary")))
      {
        // The unsupported message goes to the job log. The alarm-summary warning is only written
        // to the logger at FINE.
        String msg = lex.getText("getEventInfo.unsupported");
        log().message(msg);
        String warn = lex.getText("getASumm.warning");
        if (logger.isLoggable(Level.FINE))
        {
          logger.fine(msg + "\n  Trying GetAlarmSummary - " + warn);
        }
        NAlarmSummary asum;
        Vector v = client().getAlarmSummary(device.getAddress());
        setServiceChoice(3); // GetAlarmSummary service choice
        for(ListIterator i = v.listIterator(); i.hasNext(); )
        {
          asum = (NAlarmSummary)i.next();
          add(null, asum.toJob());
        }
      }
      else
      {
        // Neither service is supported: no exception is thrown, so the job is not failed through
        // the catch. Only the message and a failureCause slot record the outcome.
        String msg = lex.getText("getASumm.unsupported");
        log().message(msg);
        logger.info(msg);
        add("failureCause", BString.make(msg));
      }
    }
    catch(Exception e)
    {
      // The lexicon pattern receives the exception as argument {0}. failureCause holds
      // e.toString(), and the exception is rethrown.
      logger.log(Level.INFO, "Exception sending GetEventInformation: " + e, e);
      String msg = MessageFormat.format(lex.getText("getEventInfo.fail"), e);
      add("failureCause", BString.make(e.toString()));
      log().failed(msg);
      throw e;
    }
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  static Lexicon lex = Lexicon.make("bacnetOws");
  private BGetEventInfoConfig params;
}
