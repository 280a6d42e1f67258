/*
 * Tests device backup and restore against a BBacnetDevice whose remote properties and files the
 * test sets directly. The backups are downloaded through the servlet or saved to a folder, and the
 * restores read from an uploaded zip or from a folder; failure paths are covered too. Each test
 * gets a new station with a job service, a web service and an AWS network holding one device,
 * device:5 at address 0:5, which has two configuration files: a, 5 bytes, and b, 1000 bytes. The
 * device records every request it gets, so tests can check what was sent, what was not, and in
 * which order.
 */
package com.tridium.bacnetAws;

import static org.junit.Assert.*;

import com.tridium.bacnetAws.datatypes.BBackupConfig;
import com.tridium.bacnetAws.datatypes.BRestoreConfig;
import com.tridium.bacnetAws.job.BBackupJob;
import com.tridium.bacnetAws.job.BRestoreJob;
import com.tridium.bacnetAws.servlets.BacnetAwsServlet;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.datatypes.BBacnetAddress;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.job.BJobService;
import javax.baja.job.BJobState;
import javax.baja.naming.BOrd;
import javax.baja.sys.BComponent;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.web.BWebService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BacnetAwsTest
{
  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  static final BBacnetObjectIdentifier DEV = BBacnetObjectIdentifier.make("device:5");
  static final BBacnetAddress ADDR = BBacnetAddress.make("0:5");
  BBacnetAwsNetwork net;
  BBacnetDevice dev;
  BWebService web = new BWebService();

  /** A station with a network and a device with two configuration files, "a" and "b". */
  @Before public void makeStation()
  {
    BComponent station = new BComponent();
    station.add("JobService", new BJobService());
    station.add("WebService", web);
    net = new BBacnetAwsNetwork();
    station.add("Net", net);
    dev = new BBacnetDevice();
    dev.setObjectId(DEV);
    dev.setAddress(ADDR);
    net.add("Dev", dev);
    // The backup and restore state starts at 0, which is idle, so jobs may start.
    dev.setRemoteProperty(DEV, 338, BInteger.make(0));
    dev.setRemoteProperty(DEV, 153, BLong.make(0));
    dev.setRemoteProperty(DEV, 341, BLong.make(6));
    // Files keep the order in which they are added; a gets file instance 1 and b instance 2, so
    // their backup names are a_1_0 and b_2_1.
    dev.addConfigurationFile("a", "alpha".getBytes());
    dev.addConfigurationFile("b", new byte[1000]);
    Sys.setStation(station);
  }

  /**
   * The object identifier of configuration file instance i.
   */
  static BBacnetObjectIdentifier file(int i) { return BBacnetObjectIdentifier.make(10, i); }

  byte[] zip(String... namesAndData) throws Exception
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream z = new ZipOutputStream(out))
    {
      // Arguments alternate between an entry name and its text, in the order the zip should hold
      // them.
      for (int i = 0; i < namesAndData.length; i += 2) { z.putNextEntry(new ZipEntry(namesAndData[i])); z.write(namesAndData[i + 1].getBytes()); }
    }
    return out.toByteArray();
  }

  BRestoreJob restore(InputStream zip) throws Exception
  {
    BRestoreConfig c = new BRestoreConfig();
    c.setDeviceId(DEV);
    c.setDeviceAddress(ADDR);
    c.setDirectory(BOrd.make("file:" + tmp.getRoot().getAbsolutePath()));
    // A null zip makes a restore job that reads from the config's folder instead.
    BRestoreJob job = zip == null ? new BRestoreJob(net, c) : new BRestoreJob(net, c, zip);
    job.submit(null);
    // Waits up to 30 s for the job to end before the test reads its state.
    job.join(30000);
    return job;
  }

  /** Starts the servlet at /aws on a free port and answers its base url. */
  Server serve() throws Exception
  {
    // Port 0 picks a free port, and base reads back the port that was actually bound.
    Server server = new Server(new InetSocketAddress("127.0.0.1", 0));
    ServletContextHandler ctx = new ServletContextHandler();
    ctx.addServlet(BacnetAwsServlet.class, "/aws/*");
    server.setHandler(ctx);
    server.start();
    return server;
  }

  static String base(Server server) { return "http://127.0.0.1:" + ((ServerConnector)server.getConnectors()[0]).getLocalPort() + "/aws"; }

  /** POST /backup as the backup page sends it. */
  static HttpResponse<String> postBackup(HttpClient http, String base) throws Exception
  {
    // The config in the posted form: a type plus values, with only device id and address set, so
    // the folder name falls back to Device_5.
    String config = "{\"t\":\"bacnetAws:BackupConfig\",\"v\":{\"deviceId\":\"device:5\",\"deviceAddress\":\"0:5\"}}";
    return http.send(HttpRequest.newBuilder(URI.create(base + "/backup")).header("Content-Type", "application/x-www-form-urlencoded")
      .POST(HttpRequest.BodyPublishers.ofString("networkOrd=" + URLEncoder.encode("station:|slot:/Net", "UTF-8") + "&password=&config=" + URLEncoder.encode(config, "UTF-8"))).build(),
      HttpResponse.BodyHandlers.ofString());
  }

  @Test public void backupIsDownloadedAsZipInFileOrder() throws Exception
  {
    Server server = serve();
    try
    {
      // Turns off the HTTPS requirement for passwords; the next test shows the post being refused
      // while the requirement holds.
      web.setRequireHttpsForPasswords(false);
      HttpClient http = HttpClient.newHttpClient();
      // The first line of the reply is the job id used in the download URL, and the second is the
      // device folder name.
      String[] lines = postBackup(http, base(server)).body().split("\n");
      assertEquals("Device_5", lines[1]);
      // Requesting the download supplies the response that the waiting job writes the zip to.
      byte[] zip = http.send(HttpRequest.newBuilder(URI.create(base(server) + "/download/" + lines[0] + "/x.zip")).build(), HttpResponse.BodyHandlers.ofByteArray()).body();
      List<String> names = new ArrayList<>();
      List<Integer> sizes = new ArrayList<>();
      try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
      {
        for (ZipEntry e; (e = in.getNextEntry()) != null; ) { names.add(e.getName()); sizes.add(in.readAllBytes().length); }
      }
      // Entries follow the Configuration_Files order, and each name ends in its instance and
      // index.
      assertEquals(List.of("a_1_0", "b_2_1"), names);
      assertEquals(List.of(5, 1000), sizes);
    }
    finally { server.stop(); }
  }

  @Test public void passwordsOverPlainHttpAreRefusedWhenHttpsIsRequired() throws Exception
  {
    Server server = serve();
    try
    {
      // The web service still requires HTTPS for passwords, so the post gets a 500 and the device
      // receives no request at all.
      assertEquals(500, postBackup(HttpClient.newHttpClient(), base(server)).statusCode());
      assertEquals(List.of(), dev.getRequests());
    }
    finally { server.stop(); }
  }

  @Test public void restoreFromZipWritesEachFileInOrder() throws Exception
  {
    BRestoreJob job = restore(new ByteArrayInputStream(zip("a_1_0", "new a", "b_2_1", "new b")));
    assertEquals(BJobState.success, job.getJobState());
    assertEquals("new a", new String(dev.getFileData(file(1))));
    assertEquals("new b", new String(dev.getFileData(file(2))));
    List<String> r = dev.getRequests();
    // Start, both writes and end must appear in that order; each write begins at offset 0 and
    // carries the 5 bytes of its text.
    int start = r.indexOf("ReinitializeDevice startRestore"), a = r.indexOf("AtomicWriteFile file:1 @0 +5");
    int b = r.indexOf("AtomicWriteFile file:2 @0 +5"), end = r.indexOf("ReinitializeDevice endRestore");
    assertTrue(r.toString(), 0 <= start && start < a && a < b && b < end);
  }

  @Test public void restoreFromZipOutOfOrderFails() throws Exception
  {
    // With b before a, the entries break the order that the index suffixes record, so the job
    // fails.
    BRestoreJob job = restore(new ByteArrayInputStream(zip("b_2_1", "x", "a_1_0", "y")));
    assertEquals(BJobState.failed, job.getJobState());
    assertTrue(job.get("failureCause").toString().contains("original backup order"));
  }

  @Test public void restoreFromZipMissingAFileFails() throws Exception
  {
    // The zip holds only one of the two files the device lists.
    BRestoreJob job = restore(new ByteArrayInputStream(zip("a_1_0", "new a")));
    assertEquals(BJobState.failed, job.getJobState());
    assertTrue(job.get("failureCause").toString().contains("holds 1 file(s), but 2"));
  }

  @Test public void restoreFailureWhilePreparingEndsTheJob() throws Exception
  {
    // The device then fails to enter restore mode, and file a must keep its old content, alpha.
    dev.setRestoreFails(true);
    BRestoreJob job = restore(new ByteArrayInputStream(zip("a_1_0", "x", "b_2_1", "y")));
    assertEquals(BJobState.failed, job.getJobState());
    assertTrue(job.get("failureCause").toString().contains("RESTORE_FAILURE received from device: unable to enter restore mode"));
    assertEquals("alpha", new String(dev.getFileData(file(1))));
  }

  @Test public void busyDeviceIsNotRestored() throws Exception
  {
    dev.setRemoteProperty(DEV, 338, BInteger.make(3));   // performingABackup
    BRestoreJob job = restore(new ByteArrayInputStream(zip("a_1_0", "x")));
    // A device that is not idle makes the restore fail before anything is written.
    assertEquals(BJobState.failed, job.getJobState());
    assertTrue(job.get("failureCause").toString().contains("is not IDLE"));
  }

  BBackupJob backup() throws Exception
  {
    BBackupConfig c = new BBackupConfig();
    c.setDeviceId(DEV);
    c.setDeviceAddress(ADDR);
    c.setDirectory(BOrd.make("file:" + tmp.getRoot().getAbsolutePath()));
    // The files go to tmp/dev5 instead of the default Device_5.
    c.setDeviceDirectoryName("dev5");
    // false saves to the folder instead of waiting for a download.
    BBackupJob backup = new BBackupJob(net, c, false);
    backup.submit(null);
    backup.join(30000);
    return backup;
  }

  @Test public void backupToDirectoryThenRestoreFromIt() throws Exception
  {
    assertEquals(BJobState.success, backup().getJobState());
    File dir = new File(tmp.getRoot(), "dev5");
    // Editing the saved copy shows that the restore reads from the folder: file 1 gets the edit,
    // and file 2 keeps its 1000 bytes.
    Files.write(new File(dir, "a_1_0").toPath(), "edited".getBytes());

    BRestoreConfig r = new BRestoreConfig();
    r.setDeviceId(DEV);
    r.setDeviceAddress(ADDR);
    r.setDirectory(BOrd.make("file:" + dir.getAbsolutePath()));
    BRestoreJob job = new BRestoreJob(net, r);
    job.submit(null);
    assertEquals(BJobState.success, job.join(30000));
    assertEquals("edited", new String(dev.getFileData(file(1))));
    assertEquals(1000, dev.getFileData(file(2)).length);
  }

  @Test public void failedBackupEndsTheBackupSoTheNextOneRuns() throws Exception
  {
    BValue[] files = (BValue[])dev.getRemoteProperty(DEV, 154);
    // An unknown file makes the backup fail while reading files, after START_BACKUP has gone out.
    dev.setRemoteProperty(DEV, 154, new BValue[] { file(1), file(9) });   // lists a file it does not have
    BBackupJob failed = backup();
    assertEquals(BJobState.failed, failed.getJobState());
    assertTrue(failed.get("failureCause").toString().contains("unknown-property"));
    dev.setRemoteProperty(DEV, 154, files);
    // This backup succeeds because the failed one sent END_BACKUP before it ended.
    assertEquals(BJobState.success, backup().getJobState());
    assertEquals("alpha", new String(Files.readAllBytes(new File(tmp.getRoot(), "dev5/a_1_0").toPath())));
  }

  @Test public void backupOfAFileNamedWithAFolderStaysInTheDeviceFolder() throws Exception
  {
    // A third file named with a folder is saved as c_3_2: the folder part is dropped, 3 is its
    // instance and 2 its index, so it lands inside dev5.
    dev.addConfigurationFile("cfg/c", "gamma".getBytes());
    assertEquals(BJobState.success, backup().getJobState());
    assertEquals("gamma", new String(Files.readAllBytes(new File(tmp.getRoot(), "dev5/c_3_2").toPath())));
  }

  @Test public void backupOfABusyDeviceLeavesItsBackupRunning() throws Exception
  {
    dev.setRemoteProperty(DEV, 338, BInteger.make(3));   // performingABackup, for another client
    assertEquals(BJobState.failed, backup().getJobState());
    // The job fails before sending START_BACKUP, so the state set for the other client stays at 3.
    assertEquals(BInteger.make(3), dev.getRemoteProperty(DEV, 338));
  }
}
