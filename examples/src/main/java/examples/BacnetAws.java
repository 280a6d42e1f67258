/*
 * Runs one of four jobs against an in-process station. makeStation builds and starts the station
 * with one device, serve mounts the servlet in Jetty, and backup and restore then send the browser
 * page's HTTP requests and look up the job by the ord in the reply. backupDir runs the backup job
 * directly with no server. print and files report the job state, its log, the requests the device
 * answered and the device's file contents.
 */
package examples;

import com.tridium.bacnetAws.BBacnetAwsNetwork;
import com.tridium.bacnetAws.datatypes.BBackupConfig;
import com.tridium.bacnetAws.job.BBackupJob;
import com.tridium.bacnetAws.servlets.BacnetAwsServlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.job.BJob;
import javax.baja.job.BJobService;
import javax.baja.job.JobLog;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import javax.servlet.MultipartConfigElement;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

/**
 * Does the station's part for 004_bacnetAws: a station with the web service, the job service and the AWS
 * network holding Ahu1 (device:1001 at 0:10.0.0.21, password "secret", three configuration files), with
 * BacnetAwsServlet mounted at /bacnetAws/* in Jetty on 127.0.0.1:port (0: any free port); then it asks
 * the servlet what the backup/restore page in the browser asks.
 *   backup <port> <zip>                    POST /backup, GET /download/<job ord>/<name>.zip, saves the zip
 *   restore <port> <zip> [fail|busy]       POST /restore with the zip, to a device whose files were erased
 *   backupdir <dir> [fail]                 BBackupJob saving the files into <dir>/Ahu1 (no download)
 *   restoredir <port> <dir> [fail|busy]    POST /restore without a file: the job reads the directory
 * fail: the device answers START_RESTORE with RESTORE_FAILURE; busy: the device is preparing a backup.
 * backupdir fail: the device first lists a file it does not have (that backup fails), then its own files again.
 */
public class BacnetAws
{
  public static void main(String[] args) throws Exception
  {
    // With no arguments the job is "" and the switch falls to the usage line.
    String job = args.length > 0 ? args[0] : "";
    // The mode comes from the fourth argument, so "restore 8080 a.zip fail" gives "fail";
    // backupdir reads its mode from the third argument instead.
    String mode = args.length > 3 ? args[3] : "";
    switch (job)
    {
      case "backup": backup(Integer.parseInt(args[1]), new File(args[2])); break;
      case "restore": restore(Integer.parseInt(args[1]), new File(args[2]), null, mode); break;
      case "restoredir": restore(Integer.parseInt(args[1]), null, new File(args[2]), mode); break;
      case "backupdir": backupDir(new File(args[1]), args.length > 2 ? args[2] : ""); break;
      default: System.out.println("usage: BacnetAws backup <port> <zip> | restore <port> <zip> [fail|busy] | backupdir <dir> [fail] | restoredir <port> <dir> [fail|busy]");
    }
    // Exits with status 0 once the chosen job returns, and also after the usage line.
    System.exit(0);
  }

  static final String NETWORK_ORD = "station:|slot:/Drivers/BacnetNetwork";

  /** The station: Services (web, jobs) and Drivers/BacnetNetwork with Ahu1; started as the station starts. */
  static BBacnetDevice makeStation(boolean erased)
  {
    BComponent station = new BComponent(), services = new BComponent(), drivers = new BComponent();
    station.add("Services", services);
    station.add("Drivers", drivers);
    BWebService web = new BWebService();
    web.setRequireHttpsForPasswords(false);   // the example speaks plain http
    services.add("WebService", web);
    services.add("JobService", new BJobService());
    BBacnetAwsNetwork net = new BBacnetAwsNetwork();
    drivers.add("BacnetNetwork", net);

    BBacnetDevice d = new BBacnetDevice();
    BBacnetObjectIdentifier id = BBacnetObjectIdentifier.make("device:1001");
    d.setObjectId(id);
    d.setAddress(BBacnetAddress.make("0:10.0.0.21"));
    net.add("Ahu1", d);
    // Each remote property is keyed by the device's object identifier and a property number.
    d.setRemoteProperty(id, 120, BLong.make(5));     // Vendor_Identifier
    d.setRemoteProperty(id, 139, BLong.make(14));    // Protocol_Revision
    d.setRemoteProperty(id, 338, BInteger.make(0));  // Backup_And_Restore_State: idle
    d.setRemoteProperty(id, 153, BLong.make(0));     // Backup_Failure_Timeout
    d.setRemoteProperty(id, 339, BLong.make(10));    // Backup_Preparation_Time
    d.setRemoteProperty(id, 340, BLong.make(10));    // Restore_Completion_Time
    d.setRemoteProperty(id, 341, BLong.make(10));    // Restore_Preparation_Time
    d.setRemotePassword("secret");
    StringBuilder sched = new StringBuilder();
    // Forty lines make schedules.dat far larger than the other two files.
    for (int i = 0; i < 40; i++) sched.append("schedule ").append(i).append(": mon-fri 06:00-18:00 occupied\n");
    String[][] files = { { "config.ini", "[device]\nname=Ahu1\nsetpoint=21.5\n" }, { "schedules.dat", sched.toString() },
                         { "points.csv", "point,units\nSAT,degC\nRAT,degC\nFanStatus,-\n" } };
    // An erased device holds "factory default" in every file, so after a restore the first lines
    // printed by files show whether the contents came back.
    for (String[] f : files) d.addConfigurationFile(f[0], (erased ? "factory default\n" : f[1]).getBytes(StandardCharsets.UTF_8));

    Sys.setStation(station);
    station.start();
    System.out.println("network " + net.getStatus() + " (" + net.getFaultCause() + "); the servlet submits its jobs directly");
    return d;
  }

  static Server serve(int port) throws Exception
  {
    Server server = new Server(new InetSocketAddress("127.0.0.1", port));
    ServletContextHandler ctx = new ServletContextHandler();
    ctx.setContextPath("/");
    ServletHolder h = new ServletHolder(new BacnetAwsServlet());
    // The multipart config, with the temp directory as its location, lets the servlet read the
    // multipart parts that restore posts.
    h.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
    ctx.addServlet(h, "/bacnetAws/*");
    server.setHandler(ctx);
    server.start();
    // The connector reports the port actually bound, which differs from the argument when that
    // argument is 0.
    System.out.println("BacnetAwsServlet at http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/bacnetAws/");
    return server;
  }

  static String base(Server s) { return "http://127.0.0.1:" + ((ServerConnector)s.getConnectors()[0]).getLocalPort() + "/bacnetAws"; }

  static String config(String type, String extra)
  {
    return "{\"t\":\"bacnetAws:" + type + "\",\"v\":{\"deviceId\":\"device:1001\",\"deviceAddress\":\"0:10.0.0.21\"" + extra + "}}";
  }

  static void backup(int port, File zip) throws Exception
  {
    BBacnetDevice dev = makeStation(false);
    Server server = serve(port);
    HttpClient http = HttpClient.newHttpClient();
    // The ord and the JSON config are URL-encoded; the literal password needs no encoding.
    String form = "networkOrd=" + enc(NETWORK_ORD) + "&password=secret&config=" + enc(config("BackupConfig", ",\"deviceDirectoryName\":\"Ahu1\""));
    HttpResponse<String> r = http.send(HttpRequest.newBuilder(URI.create(base(server) + "/backup"))
      .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString(form)).build(),
      HttpResponse.BodyHandlers.ofString());
    System.out.println("POST /backup -> " + r.statusCode() + "\n" + r.body());
    // The reply's first line is the job's ord in escaped form and the second is the name of the
    // zip; both go into the download path unchanged.
    String[] lines = r.body().split("\n");
    HttpResponse<byte[]> z = http.send(HttpRequest.newBuilder(URI.create(base(server) + "/download/" + lines[0] + "/" + lines[1] + ".zip")).build(),
      HttpResponse.BodyHandlers.ofByteArray());
    System.out.println("GET /download/" + lines[0] + "/" + lines[1] + ".zip -> " + z.statusCode() + ", " + z.body().length + " bytes, "
      + z.headers().firstValue("Content-Disposition").orElse(""));
    Files.write(zip.toPath(), z.body());
    try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(z.body())))
    {
      // Each entry is read to its end before the next one; only its size and first line are
      // printed.
      for (ZipEntry e; (e = in.getNextEntry()) != null; )
      {
        byte[] b = in.readAllBytes();
        System.out.println("  entry " + e.getName() + ": " + b.length + " bytes, first line \"" + new String(b, StandardCharsets.UTF_8).split("\n")[0] + "\"");
      }
    }
    // The ord is unescaped and prefixed with "station:|" to resolve the job in this station.
    print((BJob)BOrd.make("station:|" + javax.baja.naming.SlotPath.unescape(lines[0])).get(), dev);
    System.out.println("saved " + zip);
    server.stop();
  }

  static void backupDir(File dir, String mode) throws Exception
  {
    BBacnetDevice dev = makeStation(false);
    // Property 154 holds the identifiers that files() treats as file objects.
    BValue[] list = (BValue[])dev.getRemoteProperty(dev.getObjectId(), 154);
    if (mode.equals("fail"))
    {
      // For one run the list becomes its first entry plus one more identifier; the original list
      // is put back before the second backup.
      dev.setRemoteProperty(dev.getObjectId(), 154, new BValue[] { list[0], BBacnetObjectIdentifier.make(10, 9) });
      backupDir(dev, dir);
      dev.setRemoteProperty(dev.getObjectId(), 154, list);
    }
    backupDir(dev, dir);
  }

  static void backupDir(BBacnetDevice dev, File dir) throws Exception
  {
    BBackupConfig c = new BBackupConfig();
    c.setDeviceId(dev.getObjectId());
    c.setDeviceAddress(dev.getAddress());
    c.set("password", BPassword.make("secret"));
    c.setDirectory(BOrd.make("file:" + dir.getAbsolutePath()));
    c.setDeviceDirectoryName("Ahu1");
    // Built and submitted directly, with no servlet; join waits at most 60 seconds before the
    // state is printed.
    BBackupJob job = new BBackupJob((BBacnetAwsNetwork)dev.getBacnetNetwork(), c, false);
    System.out.println("job " + job.submit(null));
    job.join(60000);
    print(job, dev);
  }

  static void restore(int port, File zip, File dir, String mode) throws Exception
  {
    // The restore goes to an erased device, and fail or busy alters that device before the request
    // is sent.
    BBacnetDevice dev = makeStation(true);
    if (mode.equals("fail")) dev.setRestoreFails(true);
    // Moves the state property, set to 0 (idle) in makeStation, to 1.
    if (mode.equals("busy")) dev.setRemoteProperty(dev.getObjectId(), 338, BInteger.make(1));
    files("device files before", dev);
    Server server = serve(port);
    // With a directory and no zip, the config names the directory as a file ord, and the job reads
    // from it.
    String extra = dir == null ? "" : ",\"directory\":\"file:" + dir.getAbsolutePath() + "\"";
    // The nanoTime suffix changes on every run, which makes it unlikely that the boundary text
    // occurs inside the zip bytes.
    String boundary = "----bacnetAws" + System.nanoTime();
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    part(body, boundary, "networkOrd", null, NETWORK_ORD.getBytes(StandardCharsets.UTF_8));
    part(body, boundary, "config", null, config("RestoreConfig", extra).getBytes(StandardCharsets.UTF_8));
    part(body, boundary, "password", null, "secret".getBytes(StandardCharsets.UTF_8));
    if (zip != null) part(body, boundary, "file", zip.getName(), Files.readAllBytes(zip.toPath()));
    // The closing delimiter ends with two dashes after the boundary; without it the body is not a
    // complete multipart message.
    body.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
    HttpResponse<String> r = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(base(server) + "/restore"))
      .header("Content-Type", "multipart/form-data; boundary=" + boundary).POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build(),
      HttpResponse.BodyHandlers.ofString());
    System.out.println("POST /restore" + (zip != null ? " with " + zip.getName() : "") + " -> " + r.statusCode() + " " + r.body());
    // The reply body is used as a job ord only on status 200; any other reply is just printed.
    if (r.statusCode() == 200)
    {
      BJob job = (BJob)BOrd.make("station:|" + r.body()).get();
      // A restore is given up to 120 seconds, twice the backup's wait, before its state is
      // reported.
      job.join(120000);
      print(job, dev);
      files("device files after", dev);
    }
    server.stop();
  }

  static void part(ByteArrayOutputStream out, String boundary, String name, String fileName, byte[] data) throws Exception
  {
    // Only a file part carries a filename and an application/zip content type; a blank line
    // separates each part's headers from its data, and the CRLF written after the data comes
    // before the next delimiter.
    String h = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\""
      + (fileName != null ? "; filename=\"" + fileName + "\"\r\nContent-Type: application/zip" : "") + "\r\n\r\n";
    out.write(h.getBytes(StandardCharsets.UTF_8));
    out.write(data);
    out.write("\r\n".getBytes(StandardCharsets.UTF_8));
  }

  static void files(String title, BBacnetDevice d)
  {
    System.out.println(title + ":");
    for (BValue id : (BValue[])d.getRemoteProperty(d.getObjectId(), 154))
    {
      // The file data and the property 77 value are both looked up by the identifier taken from
      // the list.
      byte[] b = d.getFileData((BBacnetObjectIdentifier)id);
      System.out.println("  " + id + " " + d.getRemoteProperty((BBacnetObjectIdentifier)id, 77) + ": " + b.length
        + " bytes, first line \"" + new String(b, StandardCharsets.UTF_8).split("\n")[0] + "\"");
    }
  }

  static void print(BJob job, BBacnetDevice dev)
  {
    // failureCause is printed only when the job has that value.
    System.out.println("job " + job.getName() + ": " + job.getJobState() + ", progress " + job.getProgress()
      + (job.get("failureCause") != null ? ", failureCause " + job.get("failureCause") : ""));
    for (JobLog.Item i : job.log().getItems()) System.out.println("  log " + i);
    System.out.println("device answered:");
    // Prints every request the device recorded, in the order it returns them.
    for (String s : dev.getRequests()) System.out.println("  " + s);
  }

  static String enc(String s) { return URLEncoder.encode(s, StandardCharsets.UTF_8); }
}
