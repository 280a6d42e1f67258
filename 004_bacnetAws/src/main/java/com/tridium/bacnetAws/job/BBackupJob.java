/*
 * Runs one device backup as a job. After checking that the device is idle, it sets the failure
 * timeout, sends START_BACKUP, and polls Backup_And_Restore_State until the device is performing a
 * backup or the preparation time runs out. It then reads every file listed in Configuration_Files
 * into memory and sends END_BACKUP. The collected names and bytes are either streamed as a zip to
 * an HTTP response that another thread supplies through setResponse, or written into a folder. Any
 * failure stores failureCause, sends END_BACKUP if START_BACKUP had gone out, and rethrows the
 * exception.
 */
package com.tridium.bacnetAws.job;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.job.BDeviceManagerJob;
import com.tridium.bacnetAws.BBacnetAwsNetwork;
import com.tridium.bacnetAws.datatypes.BBackupConfig;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.config.BBacnetFile;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetBackupState;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.file.BFileSystem;
import javax.baja.file.FilePath;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;
import javax.servlet.http.HttpServletResponse;

/**
 * Back up a device's configuration files: START_BACKUP, read each file of
 * Configuration_Files, END_BACKUP. The files are named
 * "objectName_instance_index" (objectName without any folder part), the order
 * BRestoreJob writes them back in; they
 * go as one zip to the response of the download that setResponse() hands in,
 * or else into directory/deviceDirectoryName of the config.
 */
public class BBackupJob
  extends BDeviceManagerJob
{
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBackupJob.class);

  public BBackupJob() {}

  public BBackupJob(BBacnetAwsNetwork bacnet, BBackupConfig params, boolean download)
  {
    super(bacnet);
    this.params = params;
    this.download = download;
  }

  /** The response of the download request: the job writes the zip to it. */
  public synchronized void setResponse(HttpServletResponse response)
  {
    // Wakes sendZip, which waits on this object until a response arrives.
    this.response = response;
    notifyAll();
  }

  public void run(Context cx)
    throws Exception
  {
    // The network comes from the constructor; without it the job has no way to reach the device.
    if (bacnet == null) { throw new IllegalStateException("Must submit thru BacnetNetwork.submitDeviceManagerJob()"); }
    // A job with no config ends at once without contacting the device.
    if (params == null) { return; }

    String pw = params.getPassword().getValue();
    // An empty password means no password is sent.
    String password = pw.length() > 0 ? pw : null;
    // True from the device's acceptance of START_BACKUP until END_BACKUP goes out; the catch block
    // sends END_BACKUP only while it is set.
    boolean started = false;
    try
    {
      progress(0);
      int brState = readState();
      // A state above 0 means the device is busy, so a backup another client started is left
      // running. A negative value, meaning the state could not be read, is let through.
      if (brState > 0)
      {
        throw new IllegalStateException("Cannot back up device; BackupAndRestoreState " + BBacnetBackupState.tag(brState) + " is not IDLE!");
      }
      try
      {
        // Sets Backup_Failure_Timeout to 90; a device that refuses the write is still backed up.
        client().writeProperty(params.getDeviceAddress(), params.getDeviceId(), 153, AsnUtil.toAsnUnsigned(90)); // Backup_Failure_Timeout
      }
      catch (BacnetException ex)
      {
        log().message("Could not write Backup_Failure_Timeout property:" + ex);
      }
      // The preparation time stays at 60 s when it cannot be read or when the device has no
      // readable state.
      long preparationTime = 60000;
      if (brState >= 0)
      {
        // Backup_Preparation_Time arrives in seconds, so a value of 6 becomes 6000 ms.
        try { preparationTime = 1000 * AsnUtil.fromAsnUnsignedInteger(client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 339)); }
        catch (Exception ex) { log().message("Error reading Backup_Preparation_Time:" + ex); }
      }

      log().message("Sending START_BACKUP command...");
      client().reinitializeDevice(params.getDeviceAddress(), BBacnetReinitializedDeviceState.startBackup, password, params.getCharacterSet());
      started = true;
      progress(10);

      // wait until the device performs the backup
      long waitStart = Clock.ticks();
      // Skipped when the first state was unreadable; otherwise the assignment in the condition
      // rereads the state on each turn, about once a second.
      while (brState >= 0 && (brState = readState()) != BBacnetBackupState.PERFORMING_A_BACKUP)
      {
        // A state that becomes unreadable after START_BACKUP also counts as a failure.
        if (brState == BBacnetBackupState.BACKUP_FAILURE || brState < 0)
        {
          throw new RuntimeException("BACKUP_FAILURE received from device: unable to enter backup mode!");
        }
        // Elapsed ticks are compared with preparationTime in milliseconds; the message divides by
        // 1000 to report whole seconds.
        if (Clock.ticks() - waitStart > preparationTime)
        {
          throw new RuntimeException("Device did not enter backup mode within " + preparationTime / 1000 + " sec");
        }
        log().message("Waiting for device backup preparation to complete...");
        Thread.sleep(1000);
        // Cancelling throws out of the loop, and the catch block still sends END_BACKUP.
        checkCancel(lex.getText("backup.canceled"));
      }
      progress(20);

      log().message("Reading Configuration_Files list...");
      BValue[] ids = AsnUtil.fromAsn(client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 154));
      BBacnetDevice dev = bacnet.lookupDeviceById(params.getDeviceId());
      // The device component is needed to read the files, so a missing one ends the job before any
      // file is read.
      if (dev == null) { throw new IllegalArgumentException("No BacnetDevice found for objectId " + params.getDeviceId()); }
      for (int i = 0; i < ids.length; i++)
      {
        checkCancel(lex.getText("backup.canceled"));
        BBacnetObjectIdentifier fileId = (BBacnetObjectIdentifier)ids[i];
        String name = AsnUtil.fromAsnCharacterString(client().readProperty(params.getDeviceAddress(), fileId, 77)); // Object_Name
        byte[] data = BBacnetFile.readFile(dev, fileId);
        log().message("Read " + fileId + " (" + name + "): " + data.length + " bytes");
        // Keeps only the part after the last slash or backslash, then appends the instance and the
        // list index; for example, cfg/c as file instance 3 at index 2 gives c_3_2. The index
        // keeps names unique and records the order that BRestoreJob checks.
        names.add(name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1) + "_" + fileId.getInstanceNumber() + "_" + i);
        files.add(data);
        // File progress is reported within the 20 to 70 range.
        progress(i, ids.length, 20, 70);
      }

      log().message("Sending END_BACKUP command...");
      client().reinitializeDevice(params.getDeviceAddress(), BBacnetReinitializedDeviceState.endBackup, password, params.getCharacterSet());
      // Cleared as soon as END_BACKUP has gone out, so a failure while sending or saving does not
      // send it a second time.
      started = false;
      progress(75);

      if (download) { sendZip(); }
      else { saveFiles(); }
      progress(100);
      log().success(MessageFormat.format(lex.getText("backup.success"), names.size()));
    }
    catch (Exception ex)
    {
      // Stored on the job, so callers can read why it failed.
      add("failureCause", BString.make(ex.toString()));

      // end the backup on the device
      try
      {
        if (started)
        {
          log().message("Sending END_BACKUP command...");
          client().reinitializeDevice(params.getDeviceAddress(), BBacnetReinitializedDeviceState.endBackup, password, params.getCharacterSet());
        }
      }
      catch (Exception ignored) {}

      log().failed(MessageFormat.format(lex.getText("backup.fail"), ex));
      // Rethrown after the cleanup, so the job itself ends as failed.
      throw ex;
    }
  }

  /** Backup_And_Restore_State, or -1 when the device has none. */
  private int readState()
  {
    try
    {
      // Any read error, for example on a device without this property, becomes -1 instead of an
      // exception.
      return AsnUtil.fromAsnEnumerated(client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 338));
    }
    catch (Exception ex)
    {
      log().message("Error reading backupAndRestoreState:" + ex);
      return -1;
    }
  }

  /** Waits for the download request, then writes the files to it as one zip. */
  private void sendZip()
    throws Exception
  {
    HttpServletResponse resp;
    synchronized (this)
    {
      long waitStart = Clock.ticks();
      // Waits at most DOWNLOAD_WAIT and checks for cancel each second; wait releases the lock, so
      // setResponse can store the response and notify.
      while (response == null)
      {
        if (Clock.ticks() - waitStart > DOWNLOAD_WAIT) { throw new IllegalStateException(lex.getText("backup.noDownload")); }
        checkCancel(lex.getText("backup.canceled"));
        wait(1000);
      }
      // The response is copied out, so the zip is written without holding the job's lock.
      resp = response;
    }
    log().message("Sending " + params.getDeviceDirectoryName() + ".zip...");
    OutputStream out = resp.getOutputStream();
    ZipOutputStream zip = new ZipOutputStream(out);
    for (int i = 0; i < names.size(); i++)
    {
      zip.putNextEntry(new ZipEntry(names.get(i)));
      zip.write(files.get(i));
      zip.closeEntry();
    }
    // finish writes the end of the zip without closing the underlying response stream.
    zip.finish();
    out.flush();
  }

  /** Writes each file into directory/deviceDirectoryName. */
  private void saveFiles()
    throws Exception
  {
    // The config's folder ord becomes a path through BRestoreJob, and the device folder name is
    // appended to it, for example .../dev5.
    FilePath dir = BRestoreJob.toFilePath(params.getDirectory()).merge(params.getDeviceDirectoryName());
    BFileSystem.INSTANCE.makeDir(dir);
    for (int i = 0; i < names.size(); i++)
    {
      File f = dir.merge(names.get(i)).toLocalFile();
      // Replaces any file of the same name that is already in the folder.
      Files.write(f.toPath(), files.get(i));
      log().message("Saved " + f);
    }
  }

  /**
   * Five minutes, in milliseconds.
   */
  private static final long DOWNLOAD_WAIT = 5 * 60 * 1000L;
  static Lexicon lex = Lexicon.make("bacnetAws");

  private BBackupConfig params;
  private boolean download;
  private HttpServletResponse response;
  /**
   * Parallel lists in Configuration_Files order; index i in each list belongs to the same file.
   */
  private final List<String> names = new ArrayList<>();
  private final List<byte[]> files = new ArrayList<>();
}
