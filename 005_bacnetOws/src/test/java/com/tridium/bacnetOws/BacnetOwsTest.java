/*
 * Runs the OWS network and its device-manager jobs against a fresh in-memory station. Each test
 * builds the station in makeStation, adds simulated devices through device, submits a job and
 * checks what it returns. Jobs are submitted with null and awaited with join, whose returned state
 * is compared with BJobState.success. Other tests check the unlicensed fault on start, the output
 * of BLocalBacnetOwsDevice.main, and the conversion of a .bog file from the Ws types to the Ows
 * types.
 */
package com.tridium.bacnetOws;

import static org.junit.Assert.*;

import com.tridium.bacnet.asn.NAlarmSummary;
import com.tridium.bacnet.asn.NEnrollmentSummary;
import com.tridium.bacnet.asn.NEventSummary;
import com.tridium.bacnet.stack.BBacnetMultiPoll;
import com.tridium.bacnet.stack.network.BNetworkPort;
import com.tridium.bacnetOws.datatypes.BGetESummConfig;
import com.tridium.bacnetOws.datatypes.BGetEventInfoConfig;
import com.tridium.bacnetOws.job.BGetEnrollmentSummaryJob;
import com.tridium.bacnetOws.job.BGetEventInformationJob;
import com.tridium.bacnetOws.migrate.MigrateWsToOws;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetEventStateFilter;
import javax.baja.io.ValueDocDecoder;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BacnetOwsTest
{
  /**
   * JUnit creates and removes this folder around each test, so the migration test's .bog file and
   * its backup do not leak between runs.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  BBacnetOwsNetwork net;
  BComponent station;

  /**
   * Runs before each test, so every test gets its own station with a job service and an empty
   * network, and Sys.setStation makes it the station of the process.
   */
  @Before public void makeStation()
  {
    station = new BComponent();
    station.add("JobService", new BJobService());
    net = new BBacnetOwsNetwork();
    station.add("BacnetNetwork", net);
    Sys.setStation(station);
  }

  /**
   * Adds a device named "d" plus the instance to the network. It advertises only the service names
   * passed in, so a test picks which services the job may use. The address is derived from the
   * instance, so each device in one test is distinct.
   */
  BBacnetDevice device(int instance, String... services)
  {
    BBacnetDevice d = new BBacnetDevice();
    d.setObjectId(BBacnetObjectIdentifier.make(8, instance));
    d.setAddress(BBacnetAddress.make("0:" + instance));
    d.setServicesSupported(services);
    net.add("d" + instance, d);
    return d;
  }

  /**
   * Parses the "type:instance" text form, such as "analogInput:2".
   */
  static BBacnetObjectIdentifier id(String s) { return BBacnetObjectIdentifier.make(s); }

  @Test public void startedNetworkIsUnlicensedAndSubmitsNothing() throws Exception
  {
    // The poll service is read before start() so the assertion can show that starting created no
    // poll threads.
    BBacnetMultiPoll poll = (BBacnetMultiPoll)net.getBacnetComm().getNetwork().getChildren(BNetworkPort.class)[0].getPollService();
    station.start();
    assertEquals(0, poll.getFlags(BBacnetMultiPoll.numberOfThreads));
    assertTrue(net.isFatalFault());
    assertTrue(net.getFaultCause(), net.getFaultCause().startsWith("Unlicensed"));
    // Without a license, submitting a device-manager job returns null instead of a job.
    assertNull(net.submitDeviceManagerJob(new BGetEventInfoConfig(id("device:1")), null));
  }

  @Test public void eventInformationIsPagedAndHandedToTheEventHandler() throws Exception
  {
    BBacnetDevice d = device(1, "getEventInformation");
    d.setEventPageSize(2);
    // Three summaries with a page size of 2 must be fetched in two requests: 2 records and then 1.
    for (int i = 1; i <= 3; i++) d.addEvent(new NEventSummary(id("analogInput:" + i), 2, new boolean[] { false, true, true }, 0, 10 * i));
    BGetEventInformationJob job = new BGetEventInformationJob(net, new BGetEventInfoConfig(d.getObjectId()));
    job.submit(null);
    assertEquals(BJobState.success, job.join(10000));
    // 29 is the service choice the job records when getEventInformation was used; the fallback
    // test expects 3 instead.
    assertEquals(29, job.getServiceChoice());
    assertEquals(3, job.getChildComponents().length);
    assertEquals(2, d.getRequests().size());   // two pages
    // The summaries are also handed to the comm server's event handler, keyed by the device id.
    assertEquals(3, net.getBacnetComm().getServer().getEventHandler().getEventSummaries(d.getObjectId()).size());
  }

  @Test public void withoutGetEventInformationFallsBackToAlarmSummary() throws Exception
  {
    BBacnetDevice d = device(2, "getAlarmSummary");
    d.addAlarm(new NAlarmSummary(id("binaryInput:1"), 2, new boolean[] { true, true, true }));
    BGetEventInformationJob job = new BGetEventInformationJob(net, new BGetEventInfoConfig(d.getObjectId()));
    job.submit(null);
    assertEquals(BJobState.success, job.join(10000));
    assertEquals(3, job.getServiceChoice());
    assertEquals(1, job.getChildComponents().length);
  }

  /**
   * With neither service advertised, the job's failureCause must mention "neither" and the job
   * must add no children.
   */
  @Test public void withNeitherServiceTheCauseIsRecorded() throws Exception
  {
    BBacnetDevice d = device(3);
    BGetEventInformationJob job = new BGetEventInformationJob(net, new BGetEventInfoConfig(d.getObjectId()));
    job.submit(null);
    job.join(10000);
    assertTrue(job.get("failureCause").toString().contains("neither"));
    assertEquals(0, job.getChildComponents().length);
  }

  @Test public void enrollmentSummaryFiltersGoToTheDevice() throws Exception
  {
    BBacnetDevice d = device(4, "getEnrollmentSummary");
    d.addEnrollment(new NEnrollmentSummary(id("analogInput:1"), 5, 3, 100, 5), null);   // highLimit
    d.addEnrollment(new NEnrollmentSummary(id("analogInput:2"), 5, 1, 100, 5), null);   // fault
    d.addEnrollment(new NEnrollmentSummary(id("analogInput:3"), 5, 1, 200, 5), null);   // fault, priority 200
    // The filter asks for fault state and a maximum priority of 150. analogInput:1 fails on state,
    // analogInput:3 fails on priority 200, and only analogInput:2 (fault, priority 100) passes.
    BGetESummConfig c = new BGetESummConfig();
    c.setDeviceAddress(d.getAddress());
    c.setEventState(BBacnetEventStateFilter.fault);
    c.getPriority().setMaxPriority(150);
    BGetEnrollmentSummaryJob job = new BGetEnrollmentSummaryJob(net, c);
    job.submit(null);
    assertEquals(BJobState.success, job.join(10000));
    BComponent[] kids = job.getChildComponents();
    assertEquals(1, kids.length);
    assertEquals("analogInput:2", kids[0].get("objectId").toString());
  }

  /**
   * System.out is swapped for a buffer and restored in finally, even when main throws. The second
   * printed line must hold the next midnight and the third the next whole hour.
   */
  @Test public void localDeviceMainPrintsTheNextMidnightAndHour()
  {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out));
    try { BLocalBacnetOwsDevice.main(new String[0]); } finally { System.setOut(old); }
    String[] lines = out.toString().trim().split("\n");
    assertEquals(3, lines.length);
    assertTrue(lines[1], lines[1].startsWith("startd:") && lines[1].contains("12:00:00 AM"));
    assertTrue(lines[2], lines[2].startsWith("starth:") && lines[2].contains(":00:00 "));
  }

  /**
   * The input graph uses bacnetWs types for the network, a device and a folder. After migrate, the
   * file is decoded again and must hold the matching Ows types with the device's objectId kept. A
   * copy with the "preMigrate_" prefix must sit beside it.
   */
  @Test public void migrateRewritesWsTypesAndKeepsTheOriginal() throws Exception
  {
    File bog = tmp.newFile("config.bog");
    Files.writeString(bog.toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<bajaObjectGraph version=\"4.0\">\n"
      + "<p m=\"b=baja\" t=\"b:Component\"><p n=\"Net\" m=\"bacws=bacnetWs\" t=\"bacws:BacnetWsNetwork\">"
      + "<p n=\"Dev\" t=\"bacws:BacnetWsDevice\"><p n=\"objectId\" v=\"device:7\"/></p>"
      + "<p n=\"Folder\" t=\"bacws:BacnetWsDeviceFolder\"/></p></p></bajaObjectGraph>\n");
    new MigrateWsToOws(bog).migrate();
    assertTrue(new File(bog.getParentFile(), "preMigrate_config.bog").exists());
    BComponent root = new ValueDocDecoder(bog).decodeDocument().asComponent();
    BBacnetOwsNetwork n = (BBacnetOwsNetwork)root.get("Net");
    assertEquals(id("device:7"), ((BBacnetDevice)n.get("Dev")).getObjectId());
    assertTrue(n.get("Folder") instanceof BBacnetOwsDeviceFolder);
  }
}
