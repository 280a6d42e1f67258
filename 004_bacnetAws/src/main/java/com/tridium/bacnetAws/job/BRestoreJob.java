/*
 * Restores a BACnet device's configuration files, then drives the device through the start-restore
 * and end-restore reinitialize commands. run first reads the protocol revision and vendor id to
 * pick the property ids to use. It checks Backup_And_Restore_State and reads the preparation and
 * completion wait times. Then it sends START_RESTORE, polls until the device is ready, and reads
 * the Configuration_Files list. Each file is written from either a zip stream or a local
 * directory. Finally it sends END_RESTORE and polls until the device returns to state 0. Any
 * exception records a failureCause slot, sends ABORT_RESTORE and is rethrown.
 */
package com.tridium.bacnetAws.job;

import com.tridium.bacnet.asn.AsnUtil;
import com.tridium.bacnet.job.BDeviceManagerJob;
import com.tridium.bacnetAws.BBacnetAwsNetwork;
import com.tridium.bacnetAws.datatypes.BRestoreConfig;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.Comparator;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.baja.bacnet.BBacnetDevice;
import javax.baja.bacnet.BacnetException;
import javax.baja.bacnet.config.BBacnetFile;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.bacnet.enums.BBacnetBackupState;
import javax.baja.bacnet.enums.BBacnetPropertyIdentifier;
import javax.baja.bacnet.enums.BBacnetReinitializedDeviceState;
import javax.baja.file.BDirectory;
import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.FilePath;
import javax.baja.naming.BOrd;
import javax.baja.naming.OrdQuery;
import javax.baja.nre.util.FileUtil;
import javax.baja.nre.util.SortUtil;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.Lexicon;

/**
 * Restore a Backup'd Device; in Reverse, of course.
 */
public class BRestoreJob
        extends BDeviceManagerJob
{
 public Type getType() { return TYPE; }
   public static final Type TYPE = Sys.loadType(BRestoreJob.class);

  ///////////////////////////////////////////////////////////////
  // Constructors
  ///////////////////////////////////////////////////////////////

  /**
   * Required no-arg constructor.
   */
  public BRestoreJob()
  {
  }

  /**
   * Keeps the network both in the superclass and in bacnetAws, which the restore loops use to look
   * up the target BBacnetDevice by id.
   */
  public BRestoreJob(BBacnetAwsNetwork bacnet, BRestoreConfig params)
  {
    super(bacnet);
	bacnetAws = bacnet;
    this.params = params;
  }
  /**
   * A non-null stream makes run restore from zip entries instead of from the configured local
   * directory.
   */
  public BRestoreJob(BBacnetAwsNetwork bacnet, BRestoreConfig params, InputStream inputStream)
  {
    this(bacnet, params);
		this.inputStream = inputStream;
	}

  ///////////////////////////////////////////////////////////////
  // Job
  ///////////////////////////////////////////////////////////////

  public void run(Context cx)
          throws Exception
  {
    // bacnet is the superclass field set by super(bacnet); it stays null when the no-arg
    // constructor was used.
    if (bacnet == null) { throw new IllegalStateException("Must submit thru BacnetNetwork.submitDeviceManagerJob()"); }
    // Without a config the job ends quietly, with no progress, log or device traffic.
    if (params == null) { return; }

    progress(0);
    if (logger.isLoggable(Level.FINE))
    {
      logger.fine("Restoring device at " + params.getDeviceAddress() + "...");
    }

    String password = null;
    // An empty password is turned into null below, so reinitialize requests are then sent with no
    // password.
    String pw = AccessController.doPrivileged(new PrivilegedAction<String>()
                                                { public String run() { return params.getPassword().getValue(); }});

    if (pw.length() > 0)
    {
      password = pw;
    }
    try
    {
      // determine version of protocol
      long protRev = 0;
	    long vendorId = 0;

      // if something goes awry, assume protocol revision is not 10
      try
      {
        // Property 139 is Protocol_Revision; on any failure protRev stays 0, which counts as a
        // revision below 10.
        byte[] data = client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 139); // Protocol_Revision
        protRev = AsnUtil.fromAsnUnsignedInteger(data);
      }
      catch (Exception ex)
      {
        log().message("Protocol Revision cannot be determined: " + ex);
      }
      progress(2);

      // if something goes awry, assume vendor id is not 36
      try
      {
        byte[] data = client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 120); // Vendor_Identifier
        vendorId = AsnUtil.fromAsnUnsignedInteger(data);
      }
      catch (Exception ex)
      {
        log().message("Vendor ID cannot be determined: " + ex);
      }
      progress(4);

      // check BackupAndRestoreState if we can
      int brState                    = 6;
      int backupFailureTimeout       = 0;
      long restorePreparationTime    = 0;
      long restoreCompletionTime     = 0;
      boolean useTridiumIds          = false;

      // For example, protRev 9 with vendor 36 sets the flag, so readBRProp reads 338 as 1338;
      // protRev 10 or any other vendor uses the standard ids.
      if ((protRev < 10) && (vendorId == 36))
      {
        useTridiumIds = true;
      }

      // 338 = Backup_And_Restore_State, 9 = enumerated
      brState = readBRProp(338, useTridiumIds, -1, AsnUtil.ENUMERATED);
	    // readBRProp returns the default -1 when the read fails, so a device without the property
	    // skips both polling loops and keeps the 60 second defaults.
	    boolean hasBRState = (brState >= 0);
      // States 1 to 4 stop the job before anything is written; 0, 5, 6 and the failed-read -1 let
      // it continue.
      if ((brState > 0) && (brState < 5))
      {
        throw new IllegalStateException("Cannot restore device; BackupAndRestoreState " + BBacnetBackupState.tag(brState) + " is not IDLE!");
      }

      // determine backup failure timeout
      progress(6);
      backupFailureTimeout = 90; // write 90 seconds to device's Backup_Failure_Timeout
      try
      {
        // Property 153 is Backup_Failure_Timeout; a rejected write is only logged and the restore
        // still goes on.
        client().writeProperty(params.getDeviceAddress(), params.getDeviceId(), 153,
                               AsnUtil.toAsnUnsigned(backupFailureTimeout));
      }
      catch (BacnetException ex)
      {
        log().message("Could not write Backup_Failure_Timeout property:" + ex);
        // 2 = unsigned
        backupFailureTimeout = readBRProp(153, false, 15, AsnUtil.UNSIGNED);
      }

	    // determine restore preparation time, restore completion time
      progress(8);
      restorePreparationTime = 60;
	    if (hasBRState)
	    {
        // Property 341 is read in seconds; a failed read falls back to 60.
        restorePreparationTime = readBRProp(341, useTridiumIds, 60, AsnUtil.UNSIGNED);  // 60 sec default
	    }
      // Seconds become milliseconds for the wait loop, e.g. 60 becomes 60000.
      restorePreparationTime *= 1000;

      progress(10);
      restoreCompletionTime = 60;
	    if (hasBRState)
	    {
        // Property 340 is read in seconds, also with a default of 60, and is converted to
        // milliseconds just below.
        restoreCompletionTime = readBRProp(340, useTridiumIds, 60, AsnUtil.UNSIGNED);
	    }
      restoreCompletionTime *= 1000;

      // send reinitialize(start restore)
      progress(12);
      log().message("Sending START_RESTORE command...");
      client().reinitializeDevice(params.getDeviceAddress(), BBacnetReinitializedDeviceState.startRestore, password, params.getCharacterSet());

      // wait for "restore preparation time" milliseconds (return immediately if appropriate status has been returned)
      progress(14);
      if (hasBRState)
      {
        log().message("Monitoring Backup_And_Restore_State...");
        brState = readBRProp(338, useTridiumIds, -1, AsnUtil.ENUMERATED);

        long msPerSleep = 5000;
        long waitTime = 0;
        long waitStart = Clock.ticks();
        // Polls every 5 seconds until state 4 appears or the elapsed Clock.ticks time reaches the
        // limit; with 60000 ms that is about 12 polls. Running out of time does not throw, so the
        // restore proceeds anyway.
        while ((waitTime < restorePreparationTime) && (brState != 4))
        {
          log().message("Waiting for device restore preparation to complete (" + (waitTime/1000) + " sec)...");

          // sleep 5 seconds
          try
          {
            Thread.sleep(msPerSleep);
          }
          catch (InterruptedException ie) {}

          // check for user cancellation
          checkCancel(lex.getText("restore.canceled"));

          // refresh status
          waitTime = Clock.ticks() - waitStart;
          brState = readBRProp(338, useTridiumIds, -1, AsnUtil.ENUMERATED);

          // A failed read (-1) or state 6 during preparation aborts the job, which leads to
          // ABORT_RESTORE in the catch below.
          if ((brState == -1) || (brState == 6))
          {
            throw new RuntimeException("RESTORE_FAILURE received from device: unable to enter restore mode!");
          }
        } // end waitRestorePrep
      } // end supportsBRState
      progress(20);

      // read the configuration_files and do the restore
      log().message("Reading Configuration_Files list...");

      int idsLen        = -1;
      // Reading array index 0 of Configuration_Files (154) returns the element count, which sizes
      // both arrays below.
      byte[] val        = client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 154 , 0); // Configuration_Files
      idsLen            = AsnUtil.fromAsnUnsignedInt(val);

      checkCancel(lex.getText("restore.canceled"));

      BBacnetObjectIdentifier[] configurationFileIds = new BBacnetObjectIdentifier[idsLen];
      // The full array read must decode to exactly the reported count of object identifiers,
      // checked next.
      val               = client().readProperty(params.getDeviceAddress(), params.getDeviceId(), 154);
      String[] filenames = new String[idsLen];
      BValue[] ids      = AsnUtil.fromAsn(val);

      // validate length
      if (ids.length != configurationFileIds.length)
      {
        throw new BajaRuntimeException("Length of Configuration_Files array:" + ids.length + ", reported length:" + idsLen);
      }

      // copy values in
      for (int i=0; i<configurationFileIds.length; i++)
      {
        configurationFileIds[i] = (BBacnetObjectIdentifier) ids[i];
      }
      progress(25);

      // do the actual restore
      if(inputStream != null)//Zip file restoral. Files are restored in backed up order 
      {
      	// count indexes both the current zip entry and the matching device file identifier.
      	int count=0;
      	progress(45);
		 ZipInputStream zipInputStream = new ZipInputStream(inputStream);
		 ZipEntry zipEntry=zipInputStream.getNextEntry();
		 // An empty or non-zip stream yields no first entry and fails here, before any file is
		 // written.
		 if(zipEntry==null)
		   throw new RuntimeException("Zip based restore requires zip file");

		 while (zipEntry!= null) 
		 {
		     // write the uncompressed entry data to the remote file
		 	checkCancel(lex.getText("restore.canceled"));
			 // The device is looked up for each entry, so a device removed mid-restore gives
			 // writeFile a null device.
			 BBacnetDevice dev = bacnetAws.lookupDeviceById(params.getDeviceId());
			 String fileName = zipEntry.getName();
			 // Extra entries beyond the device's list fail here; files already written stay
			 // written, and the catch sends ABORT_RESTORE.
			 if (count >= configurationFileIds.length)
			   throw new BajaRuntimeException("Cannot restore: the zip file holds more than the " + configurationFileIds.length + " file(s) exposed on the remote device!");
			 int[] order = getFileSuffix(fileName); 
			 // For an entry named cfg_7_2 the order is {7, 2}; it is accepted only if
			 // configurationFileIds[2] has instance 7 and count is 2.
			 if(configurationFileIds[count].getInstanceNumber()!= order[0] || order[1]!= count)
				 throw new RuntimeException("Zip based Restore requires files in original backup order 'fileName_Instance_Index': " + fileName);
		     ByteArrayOutputStream outputStream=new ByteArrayOutputStream();
		     
		     log().message("Reading local file data from "  + fileName);
				// Reads from the zip stream only up to the end of the current entry, buffering
				// that entry's bytes in memory.
				FileUtil.pipe(zipInputStream,outputStream);
				// write the file out to the remote device
				log().message("Writing remote file data to " + fileName);          
				BBacnetFile.writeFile(dev, configurationFileIds[count], outputStream.toByteArray());
				// Maps file progress onto the 45 to 90 band; for example, the second of four files
				// reports about 56.
				progress(count, configurationFileIds.length, 45, 90);
		    zipEntry = zipInputStream.getNextEntry();
		    count++;
		 }
		 // Too few entries is only detected after every entry has been written to the device.
		 if (count != configurationFileIds.length)
		   throw new BajaRuntimeException("Cannot restore: the zip file holds " + count + " file(s), but " + configurationFileIds.length + " file(s) are exposed on the remote device!");
      } 
      else //Restore from local filesystem
      {
		BFileSystem fs = BFileSystem.INSTANCE;
		for (int i=0; i<configurationFileIds.length; i++)
		{
		  // get filename
		  checkCancel(lex.getText("restore.canceled"));

		  log().message("Reading Object_Name for Configuration_Files["+i+"] ("+configurationFileIds[i] + ")");
		  // Property 77 is Object_Name; these names are used only in the write log messages below.
		  String fileName  = AsnUtil.fromAsnCharacterString(client().readProperty(params.getDeviceAddress(), configurationFileIds[i], 77)); // Object_Name
		  filenames[i] = fileName;
		  progress(i, configurationFileIds.length, 25, 40);
		}
	  
		checkCancel(lex.getText("restore.canceled"));
		// read all files from dir/configDir on local disk
		FilePath dirfp = toFilePath(params.getDirectory().normalize());
		BDirectory dir  = fs.makeDir(dirfp);
		BIFile[] backupFiles = dir.listFiles();

		// The local file count must equal the device's file count exactly, or nothing is written.
		if (backupFiles.length != configurationFileIds.length)
		{
		  throw new BajaRuntimeException("Cannot restore: found " + backupFiles.length + " backup file(s) in directory " + params.getDirectory() + ", but " + configurationFileIds.length + " file(s) are exposed on the remote device!");
		}
		progress(45);
		
		// sort backupFiles by the index suffix in their file names
		SortUtil.sort(backupFiles, backupFiles, backupFileComparator);
	  
		// write files to remote device
		for (int i=0; i<backupFiles.length; i++)
		{
		  checkCancel(lex.getText("restore.canceled"));

		  BIFile f = backupFiles[i];
		  // Writes to standard output in addition to the job log.
		  print("file #"+i+": remote fileId:"+configurationFileIds[i]+"; local fileName="+f.getFileName());
		  log().message("Reading local file data from "  + f.getFileName());
		  byte[] b = f.read();

		  // write the file out to the remote device
		  log().message("Writing remote file data to " + filenames[i]);
		  BBacnetDevice dev = bacnetAws.lookupDeviceById(params.getDeviceId());          
		  // The whole local file is sent in one writeFile call.
		  BBacnetFile.writeFile(dev, configurationFileIds[i], b);
		  progress(i, configurationFileIds.length, 45, 90);
		}
      } // end doRestore
      // write finish
      log().message("Sending END_RESTORE command...");
      // Sent after every file has been written, in either path.
      client().reinitializeDevice(params.getDeviceAddress(), BBacnetReinitializedDeviceState.endRestore, password, params.getCharacterSet());
      progress(95);

      if (hasBRState)
      {
        // wait until device has completed restore or Restore_Completion_Time has elapsed
        brState = readBRProp(338, useTridiumIds, -1, AsnUtil.ENUMERATED);

        long msPerSleep = 5000;
        long waitTime = 0;
        long waitStart = Clock.ticks();
        // Waits up to the Restore_Completion_Time for state 0, again polling every 5 seconds; a
        // timeout lets the job finish as a success.
        while ((waitTime < restoreCompletionTime) && (brState != 0))
        {
          log().message("Waiting for device restore completion (" + (waitTime/1000) + " sec)...");

          // sleep 5 seconds
          try
          {
            Thread.sleep(msPerSleep);
          }
          catch (InterruptedException ie) {}

          // Cancellation is detected here through isAlive, and the lexicon text is thrown as the
          // failure.
          if (!isAlive()) { throw new BajaRuntimeException(lex.getText("restore.canceled")); }

          // refresh status
          waitTime = Clock.ticks() - waitStart;
          brState = readBRProp(338, useTridiumIds, -1, AsnUtil.ENUMERATED);

          if ((brState == -1) || (brState == 6))
          {
            throw new RuntimeException("RESTORE_FAILURE received from device!");
          }
        } // end waitRestoreImpl
      } // end supportsBRState

      log().success("Finished Restore Procedure!");
      // The completion time is given in milliseconds in this message, because it was multiplied by
      // 1000 above.
      String msg = MessageFormat.format(lex.getText("restore.completion"), restoreCompletionTime);
      log().message(msg);

    }
    catch (Exception ex)
    {
      logger.log(Level.INFO, "Exception restoring device: " + ex, ex);
      String msg = MessageFormat.format(lex.getText("restore.fail"), ex);
      // The failure text is kept on the job as a failureCause slot.
      add("failureCause", BString.make(ex.toString()));

      // send abort
      try
      {
        log().message("Sending ABORT_RESTORE command...");
        // Sent on every failure, including one raised before START_RESTORE was sent; its own
        // errors are swallowed so that the original exception is what gets rethrown.
        client().reinitializeDevice(params.getDeviceAddress(), BBacnetReinitializedDeviceState.abortRestore, password, params.getCharacterSet());
      }
      catch (Exception ignored) {}

      log().failed(msg);
      throw ex;
    }
  }

  ///////////////////////////////////////////////////////////////
  // Utils
  ///////////////////////////////////////////////////////////////

  /**
   * Convert to a FilePath.
   */
  public static FilePath toFilePath(BOrd dir)
  {
    // Returns the first FilePath query in the parsed ord, e.g. the file part of a local file ord;
    // an ord with no file query throws IllegalStateException.
    OrdQuery[] q = dir.parse();
    for (int i=0; i<q.length; ++i)
      if (q[i] instanceof FilePath)
        return (FilePath)q[i];
    throw new IllegalStateException();
  }

  /**
   * Reads one backup/restore property and decodes it as UNSIGNED or ENUMERATED. Any failure,
   * including an unsupported asnType, is logged and turns into the def value. Callers use -1 as
   * the default for the state and as their failure marker.
   */
  private int readBRProp(int propId, boolean useTridium, int def, int asnType)
  {
    String propName = BBacnetPropertyIdentifier.tag(propId);
    // The suffix only marks the log text; the id actually read comes from propId.
    if (useTridium) { propName = propName + " (Niagara)"; }

    int ret = def;
    try
    {
      switch (asnType)
      {
        case AsnUtil.UNSIGNED: // unsigned
          // Casting the unsigned long to int keeps only its low 32 bits.
          ret = (int) AsnUtil.fromAsnUnsignedInteger(client().readProperty(params.getDeviceAddress(), params.getDeviceId(), propId(propId, useTridium)));
          break;
        case AsnUtil.ENUMERATED: // enumerated
          ret = AsnUtil.fromAsnEnumerated(client().readProperty(params.getDeviceAddress(), params.getDeviceId(), propId(propId, useTridium)));
          break;
        default:
          // This throw is inside the try, so it is logged and def is returned rather than
          // propagated.
          throw new IllegalArgumentException("invalid asnType supplied to readBRProp:" + asnType);
      }
    }
    catch (Exception e)
    {
      log().message("Error reading " + propName + ":" + e);
    }

    return ret;
  }

  private int propId(int basePropId, boolean useTridium)
  {
    // Niagara-specific ids sit 1000 above the standard ones, e.g. 340 maps to 1340.
    return (useTridium) ? basePropId+1000 : basePropId;
  }

  //////////////////////////////////////////////////////////////////
  // Attributes
  //////////////////////////////////////////////////////////////////

  private BBacnetAwsNetwork bacnetAws;
  private BRestoreConfig params;
  private InputStream inputStream;

  //////////////////////////////////////////////////////////////////
  // Lexicon
  //////////////////////////////////////////////////////////////////

  static Lexicon lex = Lexicon.make("bacnetAws");

  //////////////////////////////////////////////////////////////////
  // Constants
  //////////////////////////////////////////////////////////////////

  /**
   * Comparator that orders BIFile objects by the file number in the given filename.
   */
  private BackupFileComparator backupFileComparator = new BackupFileComparator();
  private static final void print(String s)
  {
    System.out.println(s);
  }
  /**
   * Splits on '_' and parses the last two parts as the instance and the index, e.g. cfg_7_2 gives
   * {7, 2}. At least three parts are required. The last part must be all digits, so a name such as
   * cfg_7_2.bin makes parseInt throw NumberFormatException.
   */
  private int[] getFileSuffix(String fileName)
  {
	  int[] order= new int[2];
	  String[] split = fileName.split("_");
	  if(split.length < 3)
	    throw new IllegalArgumentException("invalid backup file for comparison:" + fileName);
		order[0] = Integer.parseInt(split[split.length-2]);
		order[1] = Integer.parseInt(split[split.length-1]);
		return order;
  }  
  /**
   * Class performing file comparisons for sorting backup files by their index suffix
   */
  class BackupFileComparator implements Comparator
  {
    /**
     * Orders files by the number after their last '_' so that run can pair sorted files with
     * device file ids by position. Names with fewer than three tokens, or a non-numeric last
     * token, make compare throw a ClassCastException that carries the underlying error.
     */
    @Override
    public int compare(Object o1, Object o2)
    {
      if (!(o1 instanceof BIFile))
      {
        throw new ClassCastException("BackupFileComparator only compares BIFiles");
      }
      if (!(o2 instanceof BIFile))
      {
        throw new ClassCastException("BackupFileComparator only compares BIFiles");
      }
      try
      {
          // get number from filename
        BIFile f1       = (BIFile) o1;
        BIFile f2       = (BIFile) o2;
        StringTokenizer st     = new StringTokenizer(f1.getFileName(), "_");
        int tokens             = st.countTokens();
        if (tokens < 3)
        {
          throw new IllegalArgumentException("invalid backup file for comparison:" + f1.getFileName());
        }
        // Skips all but the last token, so in cfg_7_2 only 2 is compared.
        for (int i=0; i<(tokens-1); i++) { st.nextToken(); } // skip to last token
        int order1      = Integer.parseInt(st.nextToken());

        // get number from filename 2
        st     = new StringTokenizer(f2.getFileName(), "_");
        tokens = st.countTokens();
        if (tokens < 3)
        {
          throw new IllegalArgumentException("invalid backup file for comparison:" + f2.getFileName());
        }
        for (int i=0; i<(tokens-1); i++) { st.nextToken(); } // skip to last token
        int order2      = Integer.parseInt(st.nextToken());

        // A negative result puts f1 first, e.g. indexes 1 and 3 give -2.
        return order1 - order2;
      }
      catch (Exception e)
      {
        throw new ClassCastException("BackupFileComparator cannot compare:" + e.toString());
      }
    }
  }
}
