/*
 * Command-line driver that builds an in-memory station around a BBacnetOwsNetwork and runs one OWS
 * task chosen by the first argument. makeStation fills three devices with different supported
 * services, event data and enrollment data, then installs the station globally through
 * Sys.setStation. The network, events and enrollments tasks call makeStation first and then work
 * against the network it returns. The events and enrollments tasks build a job on that network,
 * submit it, wait up to 30 seconds on join, and pass it to print to show its child summaries,
 * failure cause and log. The other tasks call other classes' main methods or write WS_BOG to a
 * file.
 */
package examples;

import com.tridium.bacnet.asn.NAlarmSummary;
import com.tridium.bacnet.asn.NEnrollmentSummary;
import com.tridium.bacnet.asn.NEventSummary;
import com.tridium.bacnetOws.BBacnetOwsNetwork;
import com.tridium.bacnetOws.BLocalBacnetOwsDevice;
import com.tridium.bacnetOws.datatypes.BGetESummConfig;
import com.tridium.bacnetOws.datatypes.BGetEventInfoConfig;
import com.tridium.bacnetOws.job.BGetEnrollmentSummaryJob;
import com.tridium.bacnetOws.job.BGetEventInformationJob;
import com.tridium.bacnetOws.migrate.MigrateWsToOws;
import com.tridium.bacnet.stack.BBacnetMultiPoll;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.datatypes.BBacnetRecipientProcess;
import javax.baja.bacnet.enums.BBacnetAcknowledgmentFilter;
import javax.baja.bacnet.enums.BBacnetEventStateFilter;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.JobLog;
import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

/**
 * Does the station's part for 005_bacnetOws.
 *   network                 starts a station with the OWS network and shows its licence fault and ports
 *   events                  GetEventInformation on three devices (events / alarms only / neither)
 *   enrollments [filter...] GetEnrollmentSummary on Ahu1; filters: ack=all|acked|notAcked,
 *                           state=offnormal|fault|normal|all|active, type=N, priority=MIN..MAX, class=N,
 *                           recipient=device:N/PID
 *   localDevice             BLocalBacnetOwsDevice's main
 *   wsbog <file>            writes a small station file with a BACnet WS network, for migrate
 *   migrate <bog>           MigrateWsToOws's main
 * The jobs run behind the licence check, as the network's device manager would start them.
 */
public class BacnetOws
{
  public static void main(String[] args) throws Exception
  {
    // With no arguments the command is the empty string, which falls to the usage line rather than
    // failing on args[0].
    String job = args.length > 0 ? args[0] : "";
    switch (job)
    {
      case "network": network(); break;
      case "events": events(); break;
      // copyOfRange drops the command word, so "enrollments ack=acked state=fault" passes just the
      // two filters on.
      case "enrollments": enrollments(Arrays.copyOfRange(args, 1, args.length)); break;
      case "localDevice": BLocalBacnetOwsDevice.main(new String[0]); break;
      // Needs a path in args[1]; without one this throws ArrayIndexOutOfBoundsException instead of
      // printing usage.
      case "wsbog": Files.writeString(new File(args[1]).toPath(), WS_BOG); System.out.println("wrote " + args[1]); break;
      case "migrate": MigrateWsToOws.main(Arrays.copyOfRange(args, 1, args.length)); break;
      default: System.out.println("usage: BacnetOws network | events | enrollments [filter...] | localDevice | wsbog <file> | migrate <bog>");
    }
  }

  /** A station: Services/JobService and Drivers/BacnetNetwork with three devices. */
  static BBacnetOwsNetwork makeStation()
  {
    BComponent station = new BComponent();
    BComponent services = new BComponent(), drivers = new BComponent();
    station.add("Services", services);
    station.add("Drivers", drivers);
    services.add("JobService", new BJobService());
    BBacnetOwsNetwork net = new BBacnetOwsNetwork();
    drivers.add("BacnetNetwork", net);
    // Installing the station globally must happen before the devices are added and before any task
    // looks up Sys.getStation().
    Sys.setStation(station);

    BBacnetDevice ahu = device(net, "Ahu1", 1001);
    // Ahu1 is the only device that advertises getEventInformation and getEnrollmentSummary; the
    // other two devices give the events task its alarms-only and neither cases.
    ahu.setServicesSupported("readProperty", "getEventInformation", "getAlarmSummary", "getEnrollmentSummary");
    // Five events are added below with a page size of 2, so the whole list cannot fit in one page.
    ahu.setEventPageSize(2);
    // Each array holds three acknowledgment flags: acked has all three set, and unacked leaves
    // only the first one cleared.
    boolean[] acked = { true, true, true }, unacked = { false, true, true };
    ahu.addEvent(new NEventSummary(id("analogInput:1"), 3, unacked, 0, 100));   // highLimit
    ahu.addEvent(new NEventSummary(id("analogInput:2"), 4, acked, 0, 100));     // lowLimit
    ahu.addEvent(new NEventSummary(id("binaryInput:1"), 2, unacked, 0, 50));    // offnormal
    ahu.addEvent(new NEventSummary(id("binaryInput:2"), 1, acked, 0, 20));      // fault
    ahu.addEvent(new NEventSummary(id("analogValue:9"), 2, unacked, 1, 200));   // offnormal, event
    // Three enrollments below name this recipient process (device 9999, process 1) and two name
    // none, so recipient=device:9999/1 separates them.
    BBacnetRecipientProcess ows = new BBacnetRecipientProcess(id("device:9999"), 1);
    // A type filter of 5 selects the three enrollments whose second argument is 5; the binaryInput
    // ones carry 1.
    ahu.addEnrollment(new NEnrollmentSummary(id("analogInput:1"), 5, 3, 100, 5), ows);     // outOfRange
    ahu.addEnrollment(new NEnrollmentSummary(id("analogInput:2"), 5, 4, 100, 5), ows);
    ahu.addEnrollment(new NEnrollmentSummary(id("binaryInput:1"), 1, 2, 50, 6), null);     // changeOfState
    ahu.addEnrollment(new NEnrollmentSummary(id("binaryInput:2"), 1, 1, 20, 6), null);
    ahu.addEnrollment(new NEnrollmentSummary(id("analogInput:3"), 5, 0, 150, 5), ows);     // normal

    BBacnetDevice vav = device(net, "Vav7", 1007);
    vav.setServicesSupported("readProperty", "getAlarmSummary");
    vav.addAlarm(new NAlarmSummary(id("analogInput:4"), 3, new boolean[] { false, true, true }));
    vav.addAlarm(new NAlarmSummary(id("binaryValue:2"), 2, new boolean[] { true, true, true }));

    // Meter3 supports only readProperty, so neither event service is available on it.
    device(net, "Meter3", 1003).setServicesSupported("readProperty");
    return net;
  }

  static BBacnetDevice device(BBacnetOwsNetwork net, String name, int instance)
  {
    BBacnetDevice d = new BBacnetDevice();
    // Object type 8 is the BACnet device object type, so instance 1001 yields device:1001.
    d.setObjectId(BBacnetObjectIdentifier.make(8, instance));
    d.setAddress(BBacnetAddress.make("0:10.0.0." + (instance - 980)));
    net.add(name, d);
    return d;
  }

  static BBacnetObjectIdentifier id(String s) { return BBacnetObjectIdentifier.make(s); }

  static void network()
  {
    BBacnetOwsNetwork net = makeStation();
    // Takes the poll service of the first network port under the network's comm stack and casts it
    // to BBacnetMultiPoll so the flags of its numberOfThreads slot can be read.
    BBacnetMultiPoll poll = (BBacnetMultiPoll)net.getBacnetComm().getNetwork().getChildren(com.tridium.bacnet.stack.network.BNetworkPort.class)[0].getPollService();
    System.out.println("poll numberOfThreads flags before start: " + poll.getFlags(BBacnetMultiPoll.numberOfThreads));
    // Reading the same flags on each side of start shows what starting the station changes on that
    // slot.
    Sys.getStation().start();
    System.out.println("poll numberOfThreads flags after start:  " + poll.getFlags(BBacnetMultiPoll.numberOfThreads));
    // Status and fault cause are read after start, once the network has run its start-up checks.
    System.out.println("network status: " + net.getStatus() + ", fault cause: " + net.getFaultCause());
    // Both jobs go through submitDeviceManagerJob with a null context, the path a device manager
    // would use, and the printed value is whatever that call returns.
    System.out.println("GetEventInformation job submitted through the network: "
      + net.submitDeviceManagerJob(new BGetEventInfoConfig(id("device:1001")), null));
    System.out.println("GetEnrollmentSummary job submitted through the network: "
      + net.submitDeviceManagerJob(new BGetESummConfig(), null));
  }

  static void events() throws Exception
  {
    BBacnetOwsNetwork net = makeStation();
    for (String dev : new String[] { "Ahu1", "Vav7", "Meter3" })
    {
      BBacnetDevice d = (BBacnetDevice)net.get(dev);
      BGetEventInformationJob job = new BGetEventInformationJob(net, new BGetEventInfoConfig(d.getObjectId()));
      System.out.println("== " + dev + " (" + d.getObjectId() + "): job " + job.submit(null));
      // Blocks for up to 30000 ms; if the job is still running after that, the state printed next
      // is not a finished one.
      job.join(30000);
      System.out.println("state " + job.getJobState() + ", serviceChoice " + job.getServiceChoice());
      print(job);
      System.out.println("device answered: " + d.getRequests());
      // Shows what the server's event handler holds for the device after the job, alongside the
      // requests the device itself answered.
      System.out.println("event handler has: " + net.getBacnetComm().getServer().getEventHandler().getEventSummaries(d.getObjectId()));
    }
  }

  static void enrollments(String[] filters) throws Exception
  {
    BBacnetOwsNetwork net = makeStation();
    BBacnetDevice ahu = (BBacnetDevice)net.get("Ahu1");
    BGetESummConfig c = new BGetESummConfig();
    // Aims the enrollment job at Ahu1's address; the filters below only narrow what that device
    // reports.
    c.setDeviceAddress(ahu.getAddress());
    for (String f : filters)
    {
      // Splits at the first '=', so "recipient=device:9999/1" gives key recipient; a filter with
      // no '=' makes substring(0, -1) throw.
      String k = f.substring(0, f.indexOf('=')), v = f.substring(f.indexOf('=') + 1);
      switch (k)
      {
        // The value is looked up by tag name in the enum's range, so ack=notAcked must match a tag
        // exactly.
        case "ack": c.setAcknowledgmentFilter((BBacnetAcknowledgmentFilter)BBacnetAcknowledgmentFilter.DEFAULT.getRange().get(v)); break;
        case "state": c.setEventState((BBacnetEventStateFilter)BBacnetEventStateFilter.DEFAULT.getRange().get(v)); break;
        case "type": c.setEventTypeFilter(Integer.parseInt(v)); break;
        case "class": c.setNotificationClassFilter(Integer.parseInt(v)); break;
        // "3..7" splits on the literal ".." into minimum 3 and maximum 7; without ".." the second
        // index is missing and an exception is thrown.
        case "priority": c.getPriority().setMinPriority(Integer.parseInt(v.split("\\.\\.")[0])); c.getPriority().setMaxPriority(Integer.parseInt(v.split("\\.\\.")[1])); break;
        // "device:9999/1" becomes object id device:9999 with process id 1, matching the ows
        // recipient in makeStation.
        case "recipient": c.setEnrollmentFilter(new BBacnetRecipientProcess(id(v.split("/")[0]), Long.parseLong(v.split("/")[1]))); break;
        // An unknown key stops the task before any job is built or submitted.
        default: throw new IllegalArgumentException("unknown filter " + k);
      }
    }
    BGetEnrollmentSummaryJob job = new BGetEnrollmentSummaryJob(net, c);
    System.out.println("filters: " + c + "\njob " + job.submit(null));
    job.join(30000);
    System.out.println("state " + job.getJobState());
    print(job);
    System.out.println("device answered: " + ahu.getRequests());
  }

  /** The job's children (one per summary), its failure cause and its log. */
  static void print(BJob job)
  {
    // Only dynamic properties are walked, because the job stores each summary it received as a
    // dynamic child component.
    for (Property p : job.getDynamicPropertiesArray())
    {
      Object v = job.get(p);
      if (v instanceof BComponent)
      {
        StringBuilder sb = new StringBuilder("  " + p.getName() + ":");
        // Prints only the child's dynamic properties, which hold the summary fields, and skips the
        // component's frame properties.
        for (Property q : ((BComponent)v).getPropertiesArray()) if (q.isDynamic()) sb.append(' ').append(q.getName()).append('=').append(((BComponent)v).get(q));
        System.out.println(sb);
      }
      else if (p.getName().equals("failureCause")) System.out.println("  failureCause: " + v);
    }
    // The log is printed last, so its items follow the summaries and failure cause.
    for (JobLog.Item i : job.log().getItems()) System.out.println("  log " + i);
  }

  /**
   * Station graph for migrate: a WS network with its stack and client layer, local device 9999,
   * Ahu1 directly under the network, Vav7 disabled inside a Floor2 folder, and a Trend component
   * from a second module.
   */
  static final String WS_BOG =
      "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
    + "<bajaObjectGraph version=\"4.0\">\n"
    + "<p m=\"b=baja\" t=\"b:Component\">\n"
    + " <p n=\"Drivers\" t=\"b:Component\">\n"
    + "  <p n=\"BacnetNetwork\" m=\"bacws=bacnetWs\" t=\"bacws:BacnetWsNetwork\">\n"
    + "   <p n=\"bacnetComm\" t=\"bacws:BacnetWsStack\">\n"
    + "    <p n=\"client\" t=\"bacws:BacnetWsClientLayer\"/>\n"
    + "   </p>\n"
    + "   <p n=\"localDevice\" t=\"bacws:LocalBacnetWsDevice\">\n"
    + "    <p n=\"objectId\" v=\"device:9999\"/>\n"
    + "   </p>\n"
    + "   <p n=\"Ahu1\" t=\"bacws:BacnetWsDevice\">\n"
    + "    <p n=\"objectId\" v=\"device:1001\"/>\n"
    + "    <p n=\"address\" v=\"0:10.0.0.21\"/>\n"
    + "   </p>\n"
    + "   <p n=\"Floor2\" t=\"bacws:BacnetWsDeviceFolder\">\n"
    + "    <p n=\"Vav7\" t=\"bacws:BacnetWsDevice\">\n"
    + "     <p n=\"objectId\" v=\"device:1007\"/>\n"
    + "     <p n=\"address\" v=\"0:10.0.0.27\"/>\n"
    + "     <p n=\"enabled\" v=\"false\"/>\n"
    + "    </p>\n"
    + "   </p>\n"
    + "   <p n=\"Trend\" m=\"bacwsx=bacnetWsExtras\" t=\"bacwsx:TrendExporter\"/>\n"
    + "  </p>\n"
    + " </p>\n"
    + "</p>\n"
    + "</bajaObjectGraph>\n";
}
