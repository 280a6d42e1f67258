/*
 * Runs a whole station in-process with user, backup and fox services, then drives the backup
 * channel over a real fox connection on localhost. Each test gets a fresh station home in a
 * temporary folder holding config.bog and shared/notes.txt. The station is started before every
 * test and stopped after it. The tests cover the zip's entries and their order, the command-line
 * usage line, refusal of a user with too few permissions, the message sent back for an unreadable
 * file, and a restore that brings back the old contents and removes the uploaded zip.
 */
package com.tridium.backup;

import static org.junit.Assert.*;

import com.tridium.fox.sys.BFoxClientConnection;
import com.tridium.fox.sys.BFoxService;
import com.tridium.fox.sys.file.FoxFileException;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import javax.baja.backup.BBackupService;
import javax.baja.naming.BHost;
import javax.baja.naming.BOrd;
import javax.baja.security.BPassword;
import javax.baja.security.BPermissions;
import javax.baja.security.BUsernameAndPassword;
import javax.baja.security.PermissionException;
import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.user.BUser;
import javax.baja.user.BUserService;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class BBackupChannelTest
{
  /**
   * Deleted after each test, so station homes never carry over between tests.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  File home;
  int port;
  BComponent station;

  /** A station as the host builds it: users, backup service, fox service with the backup channel, on a free port. */
  @Before public void startStation() throws Exception
  {
    home = tmp.newFolder("station");
    Files.writeString(home.toPath().resolve("config.bog"), "station config");
    Files.createDirectories(home.toPath().resolve("shared"));
    Files.writeString(home.toPath().resolve("shared/notes.txt"), "notes v1");
    // The station home is handed over as a system property and is set before the station starts.
    System.setProperty("niagara.station.home", home.getPath());
    // Opens a throwaway socket on port 0 to learn a free port, then closes it so that the fox
    // service can bind that port.
    try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }

    station = new BComponent();
    BUserService users = new BUserService();
    // admin gets the mask 0x3f, while guest gets only operator read, which the refusal test
    // expects to be too little for a backup.
    users.add("admin", user("secret", 0x3f));
    users.add("guest", user("guest", BPermissions.OPERATOR_READ));
    station.add("UserService", users);
    station.add("BackupService", new BBackupService());
    BFoxService fox = new BFoxService();
    fox.setPort(port);
    // The backup channel is registered on the fox service before the station is started.
    fox.registerChannel(BBackupChannel.TYPE);
    station.add("FoxService", fox);
    Sys.setStation(station);
    station.start();
  }

  @After public void stopStation() { station.stop(); }

  static BUser user(String pass, int perms)
  {
    BUser u = new BUser();
    u.setPassword(BPassword.make(pass));
    u.setPermissions(BPermissions.make(perms));
    return u;
  }

  BBackupChannel connect(String user, String pass) throws Exception
  {
    BFoxClientConnection conn = new BFoxClientConnection();
    conn.setRemoteHost(BHost.getHost("127.0.0.1"), port);
    conn.setCredentials(new BUsernameAndPassword(user, BPassword.make(pass)));
    conn.connect();
    // Each call makes a new client connection and looks up the channel on it by name and type.
    return (BBackupChannel)conn.getChannels().get("backup", BBackupChannel.TYPE);
  }

  static List<String> entries(InputStream in) throws Exception
  {
    List<String> names = new ArrayList<>();
    try (ZipInputStream zin = new ZipInputStream(in))
    {
      // Collects entry names in the order the zip stores them.
      for (ZipEntry e; (e = zin.getNextEntry()) != null; ) names.add(e.getName());
    }
    return names;
  }

  @Test public void backupSendsTheStationZip() throws Exception
  {
    List<String> names = entries(connect("admin", "secret").backup(false));
    // Station files come in this order, followed by the dependencies entry named by
    // BBackupService.
    assertEquals(List.of("config.bog", "shared/notes.txt", BBackupService.DEPENDENCIES), names);
  }

  @Test public void fewerArgumentsPrintUsage() throws Exception
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    PrintStream old = System.out;
    System.setOut(new PrintStream(buf));
    // Only host and port are given, two of the five arguments, so main prints the usage line;
    // System.out is restored in finally even if main throws.
    try { BBackupChannel.main(new String[] { "127.0.0.1", "" + port }); }
    finally { System.setOut(old); }
    assertTrue(buf.toString().startsWith("usage: BackupChannel <host> <port> <user> <pass> <outfile>"));
  }

  @Test(expected = PermissionException.class)
  public void userWithoutPermissionIsRefused() throws Exception
  {
    connect("guest", "guest").backup(false);
  }

  @Test public void dryRunFailureIsSentBack() throws Exception
  {
    // A link to a missing target is a file in the station home that cannot be read, so the backup
    // fails on the station and its message reaches the client as a FoxFileException.
    Files.createSymbolicLink(home.toPath().resolve("broken.link"), home.toPath().resolve("missing"));
    try
    {
      connect("admin", "secret").backup(false);
      fail("backup of an unreadable file");
    }
    catch (FoxFileException e)
    {
      assertEquals("The station backup failed: a file of the station could not be read.", e.getMessage());
    }
  }

  @Test public void restoreFromClientRestoresTheStation() throws Exception
  {
    File zip = new File(tmp.getRoot(), "backup.zip");
    // Saves the backup stream to a file; try-with-resources closes the stream afterwards.
    try (InputStream in = connect("admin", "secret").backup(false)) { Files.copy(in, zip.toPath()); }
    File notes = new File(home, "shared/notes.txt");
    // Changes the file after the backup so the restore has something to undo.
    Files.writeString(notes.toPath(), "notes v2");

    connect("admin", "secret").restore(BOrd.make("file:" + zip.getAbsolutePath()), false, true);
    // Polls at most 100 times every 50 ms, about 5 s, for the restore to remove the zip before the
    // contents are checked.
    for (int i = 0; i < 100 && zip.exists(); i++) Thread.sleep(50);
    assertEquals("notes v1", Files.readString(notes.toPath()));
    assertFalse(zip.exists());
  }
}
