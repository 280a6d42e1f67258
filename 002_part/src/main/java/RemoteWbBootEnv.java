/*
 * Boots a remote workbench runtime inside a hosted panel. createShellSync, run directly or on a
 * new thread by createShellAsync, takes a global lock, runs boot, then loads a shell type
 * reflectively and mounts its component. boot first checks that AES keys longer than 128 bits are
 * allowed; if not, it stages policy jars, prompts the user and marks the load failed. Otherwise it
 * fetches caching info, the module list, policy files, lexicon lists and default property files
 * under /wb on the host's code base, then calls Nre.boot with this object. Module jars are
 * resolved on demand by fileForSpec, and the progress fields (message, loadingTotal,
 * loadingProgress) are read by the progress component, which is repainted after each change.
 */
import com.tridium.nre.platform.OperatingSystemEnum;
import com.tridium.sys.BootEnv;
import com.tridium.sys.Nre;

import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.security.AccessController;
import java.security.NoSuchAlgorithmException;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Properties;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.baja.nre.util.FileUtil;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.crypto.Cipher;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.text.html.HTMLDocument;

/**
 * Serves both as the boot environment handed to Nre.boot and as the progress source read by the
 * splash component; one instance is tied to one code base through envId.
 */
public class RemoteWbBootEnv implements BootEnv, ProgressIndicator.ProgressManager
{
  public RemoteWbBootEnv(RemoteWbBootHost host)
  {
    this.host  = host;
    // For a code base U the id is wb(U).
    this.envId = "wb(" + host.getCodeBase() + ")";
  }

////////////////////////////////////////////////////////////////
// BootEnv
////////////////////////////////////////////////////////////////

  public String getBootEnvId() { return envId; }

  /**
   * Only loadShell sets this true, after the shell peer has been mounted.
   */
  public boolean isLoaded() { return loaded; }

  RemoteWbBootHost getHost() { return host; }
  
  /**
   * Loads the images only when the host reports a usable JRE; otherwise validJRE stays false and
   * stopShell does nothing.
   */
  public void init()
  {
    validJRE = host.checkValidJRE();
    if (validJRE)
    {
  
      poweredBy = host.getImage(getClass().getResource("poweredByNiagara.png"));
      try
      {
        // A timeout of 0 makes waitForID block until the image has loaded, so the progress
        // component can paint it at once; an interrupt just ends the wait early.
        MediaTracker tracker = new MediaTracker(host.getRootComponent());
        tracker.addImage(poweredBy, 0);
        tracker.waitForID(0, 0);
      }
      catch(java.lang.InterruptedException e) { }
  
      String logoUrl = host.getParameter("logo");
      // The optional logo parameter is resolved against the document base by toUrl, which throws a
      // RuntimeException for a malformed value.
      if (logoUrl != null) logo = host.getImage(toUrl(logoUrl));

    }
  }

  /**
   * Runs the whole boot and shell start on the calling thread; the host parameter here is the
   * panel, which shadows the field of the same name.
   */
  public void createShellSync(ShellPanel host, String shellType)
  {
    try
    {
      // The lock object is static, so panels booting at the same time are serialized, and a second
      // caller runs boot again after the first one finishes.
      synchronized(SYNC_OBJ)
      {
        // Setting splash first makes every message() call during boot repaint this panel's
        // progress component.
        splash = host.getProgressComponent();
        // With no security manager installed, later steps such as setAccessible, exec and setting
        // system properties run without permission checks.
        System.setSecurityManager(null);
        boot();
        // boot returns normally but sets loadFailed when policy files are missing or a cache
        // directory cannot be made; no shell is loaded then, and the last message is left for the
        // progress component.
        if (!isLoadFailed()) {
          Object shell = loadShell(shellType, host);
          // appletStart is invoked reflectively, and only when the panel reports itself active.
          if (host.isActive()) this.invoke(shell, "appletStart");
          log("shell started");
          host.shellStarted();
        }
        // This line is skipped when boot or loadShell throws, because control jumps straight to
        // the catch blocks.
        splash = null;
      }
    }
    catch (InvocationTargetException e) { log("Cannot start", e.getTargetException()); }
    catch (Throwable e) { log("Cannot start", e); }
  }
  
  public void createShellAsync(final ShellPanel host, final String shellType, final ThreadGroup threadGroup)
  {
    // The thread joins the supplied group under the name WbAppletBoot; createShellSync catches
    // every Throwable, so the thread just logs and ends on failure.
    Thread t = new Thread(threadGroup, () -> createShellSync(host, shellType), "WbAppletBoot");
    t.start();
  }

  public void stopShell(Object shell)
  {
    // Returns at once when init found the JRE unusable.
    if (!validJRE) return;
    try
    {
      log("bootenv stopping shell");
      // A null shell is tolerated and only the log line is written.
      if (shell != null) this.invoke(shell, "appletStop");
    }
    catch (InvocationTargetException e) { log("Cannot stop shell", e.getTargetException()); }
    catch (Exception e) { log("Cannot stop shell", e); }
  }

  /**
   * Clearing timeZones makes a later findTimeZoneDatabase ask the server for the version again.
   */
  public void dispose()
  {
    log("destroying old boot env...");
    message  = null;
    envId    = null;
    timeZones = null;
  }

////////////////////////////////////////////////////////////////
// Boot
////////////////////////////////////////////////////////////////

  /**
   * Boot the VM by downloading Nre jars as needed
   * into cache, and then construct the platform.
   */
  void boot() throws Exception
  {
    // Touch the server first so the browser session is authenticated
    // before the other requests are made.
    touch("/killntokens");

    log("booting...");
    message("Initializing");

    // Resolve the niagara user home for this code base
    niagaraHome = WbAppletUtil.getNiagaraUserHome(host.getCodeBase());
    log("niagaraHome="+niagaraHome);
    
    // check policy files 
    if (!hasUnrestrictedPolicyFiles())
    {
      String fileSeparator = File.separator;
      String javaHome = System.getProperty("java.home");
      File userCache  = new File(niagaraHome + "");
      // Creates the niagaraHome directory so the policy files, properties file and scripts below
      // can be written into it.
      userCache.mkdirs();               
      
      //figure out what JCEs we need to copy based on the running JRE version
      ArrayList<PolicyFiles> filesToDownload = getPolicyFiles();
         
      // Collects the full path of each extracted jar; the non-Windows script turns each path into
      // one copy command.
      ArrayList<String> props = new ArrayList<String>();
      // For a java.home of /opt/jre this gives /opt/jre/lib/security/, with a trailing separator.
      String javaSecurityFolder = javaHome + fileSeparator + "lib" + fileSeparator + "security" + fileSeparator;
      String bajaJCEsFolder = niagaraHome + fileSeparator + "JCEs" + fileSeparator; 
      
      File bajaJCEsDir = new File(bajaJCEsFolder);
      bajaJCEsDir.mkdirs();
      bajaJCEsDir = null;

      //extract JCEs to JCEs folder
      for(int i = 0;i<filesToDownload.size();i++)
      {
        // Each jar is copied from this class's loader resources into the JCEs folder under its
        // bare file name, e.g. jce/JCE8/a.jar becomes JCEs/a.jar.
        extract(filesToDownload.get(i).source, new File(bajaJCEsFolder, filesToDownload.get(i).destination), filesToDownload.get(i).message + "...");
        props.add(bajaJCEsFolder + filesToDownload.get(i).destination);
      }
      
      //on Windows, don't create a batch file
      if (OperatingSystemEnum.isOS(OperatingSystemEnum.windows))
      {        
        String path = niagaraHome + fileSeparator + "jce.properties"; 
        
        //create a jce.properties file which points to where we put the JCEs
        try
        {
          // The file records the extraction folder as src and the JRE security folder as dest,
          // below a timestamp comment line.
          PrintWriter writer = new PrintWriter(path);
          writer.println("#" + new Date().toString());
          writer.println("src=" + bajaJCEsFolder);
          writer.println("dest=" + javaSecurityFolder);
          writer.close();
        }
        catch (Exception jcePropertiesException)
        {
          jcePropertiesException.printStackTrace();
          message("Unlimited strength policy files are not installed. To install, reload browser and click install.");
          // Failing to write the properties file ends the boot at once, before any executable is
          // extracted or any prompt is shown.
          loadFailed = true;
          return;
        }
        
        ArrayList<PolicyFiles> testFilesToDownload = getTestPolicyFiles();
        for(int i = 0;i<testFilesToDownload.size();i++)
        {
          // The copier executable goes directly into niagaraHome rather than into the JCEs folder,
          // which is where the privileged block looks for it.
          extract(testFilesToDownload.get(i).source, new File(niagaraHome, testFilesToDownload.get(i).destination), testFilesToDownload.get(i).message + "...");
        }  
        
        Object[] options = {UNLIMITED_STRENGTH_INSTALL_OPTION, UNLIMITED_STRENGTH_CANCEL_OPTION};
        // showDialog returns the index of the chosen option; Install is index 0, which equals
        // JOptionPane.YES_OPTION, so Cancel or closing the dialog (-1) takes the else branch.
        int result = showDialog(UNLIMITED_STRENGTH_TITLE, getPromptForJceFileInstall(javaSecurityFolder), options);
        if (result == JOptionPane.YES_OPTION)
        {
          // launch jce install file
          AccessController.doPrivileged(new PrivilegedAction<Boolean>()
          {
            public Boolean run()
            {
              try
              {
                File copier = new File(niagaraHome, "jceFileCopier.exe");
                
                // The executable runs through cmd with niagaraHome as its working directory;
                // failures are only printed and run still returns TRUE.
                Process p = Runtime.getRuntime().exec("cmd /C \"" + copier.getCanonicalPath() + "\"", null, niagaraHome);
                p.waitFor(); //call wait for, so this won't return until the exe is done copying
              }
              catch(Exception e)
              {
                e.printStackTrace();
              }
              return Boolean.TRUE;
            }
          });

          // The host is notified only after the copier process has exited.
          host.onJceFilesConfigured();
        }
        else message(getCancelledJceFileInstallPrompt());
      }
      else
      {
        //otherwise, create a batch file and ask the user to run it to copy the JCEs

        String extn = ".sh";
        if (OperatingSystemEnum.isOS(OperatingSystemEnum.mac))  extn = ".command";
        // Gives niagaraHome/PolicyCopier.command on mac and niagaraHome/PolicyCopier.sh on other
        // systems.
        File policyBatchFile = new File(niagaraHome, "PolicyCopier" + extn);
        policyBatchFile.createNewFile();
        PrintWriter writer = new PrintWriter(policyBatchFile);
        String command = "cp -f \"";
        if (OperatingSystemEnum.isOS(OperatingSystemEnum.mac)) command = "cp -f \"";
        for(int i = 0;i<props.size();i++)
        {
          // One forced copy line per extracted jar; both paths are quoted so that folders
          // containing spaces stay single arguments.
          writer.println(command + props.get(i) + "\" \"" + javaSecurityFolder + "\"");
        }
        writer.close();
        
        //let user run policy file
        Object[] options = {UNLIMITED_STRENGTH_RELOAD_OPTION, UNLIMITED_STRENGTH_CANCEL_OPTION};
        // The prompt shows the script's canonical path so the user can locate and run it.
        int result = showDialog(UNLIMITED_STRENGTH_TITLE, getPromptForJceFileCopy(javaSecurityFolder, policyBatchFile.getCanonicalPath()), options);
        if (result == JOptionPane.YES_OPTION)
        {
          host.onJceFilesConfigured();
        }
        else message(getCancelledJceFileInstallPrompt());
      }
      
      // Whichever option the user picked, the boot ends here with loadFailed set, so
      // createShellSync loads no shell in this run.
      loadFailed = true;
      return;
    }
    
    // Ensure that the local module cache directory
    // already exists.
    this.moduleCache = new File(niagaraHome, "modules");
    this.libCache = new File(niagaraHome, "lib");
    // The result of mkdirs is not checked for libCache, unlike the modules directory below.
    libCache.mkdirs();
    if (!moduleCache.exists())
    {
      if (!moduleCache.mkdirs()) {
        message("Boot failed: Could not make modules directory");
        loadFailed = true;
        return;
      }
    }
    
    // Fetch whether a user-level module cache is used
    InputStream in = fetch("/modulecachinginfo");

    try(in)
    {
      Properties moduleCachingInfo = new Properties();
      // The response is parsed in Properties format; only the value user for moduleCachingType
      // turns on the shared cache.
      moduleCachingInfo.load(in);
      
      String moduleCacheType = moduleCachingInfo.getProperty("moduleCachingType");
      if ("user".equals(moduleCacheType))
      {
        // cache into a sibling of the user.home directory
        this.sharedModuleCache = new File(niagaraHome.getParentFile(), ".sharedModuleCache");
        if (!sharedModuleCache.exists())
        {
          if (!sharedModuleCache.mkdirs())  {
            message("Boot failed: Could not make modules directory");
            loadFailed = true;
            return;
          }
        }
      }
      // otherwise this.sharedModuleCache stays null,
      // and only the host module cache is used.

    }//try
    
    // Download the list of required modules from the server
    message("Loading module list");

    Properties moduleListProps = new Properties();
    
    InputStream listIn = fetch("/modulelist");

    try(listIn)
    { 
      moduleListProps.load(listIn);
    } 
    
    // A TreeMap keyed by module part name, so findModuleFiles returns the parts of a module sorted
    // by part name.
    moduleList = new TreeMap<String, ModuleSpec>();
    // Each value is parsed by makeModuleSpec; a malformed value is stored as null, and
    // findDependency then returns null for that part.
    moduleListProps.entrySet().forEach(
      entry -> moduleList.put(
        (String)entry.getKey(), 
        makeModuleSpec((String)entry.getKey(), (String)entry.getValue())
      )
    );
    
    log("module list loaded (" + moduleList.size() + ")");
    // loadingTotal starts at the number of module parts, the lexicon count is added below, and
    // each file resolved by fileForSpec adds one to loadingProgress.
    loadingTotal = moduleList.size();

    this.downloadPolicy();

    message("Booting");

    // Pick up the request locale from the applet parameters
    String locale = host.getParameter("locale");
    if (locale != null)
    {
      Nre.setDefaultLocale(locale);
      log("default locale = " + locale);

      // Download the list of lexicon modules for the locale
      message("Loading lexicon list");

      Properties lexiconList = new Properties();

      // The locale value is appended to the query string exactly as the parameter gave it.
      InputStream lexIn = fetch("/lexiconmodulelist?locale="+locale);

      try(lexIn)
      { 
        lexiconList.load(lexIn);
      } 

      log("lexicon list loaded (" + lexiconList.size() + ")");
      loadingTotal += lexiconList.size();

      // Download any needed lexicon modules.
      for (Object key : lexiconList.keySet())
      {
        // findModuleFiles is called only to download or confirm each part of the lexicon module;
        // the returned array is discarded, and each part adds one progress step.
        findModuleFiles(key.toString());
      }
    }
    
    this.downloadSystemProperties();
    
    // Add niagaraHome/bin to java.library.path - needed for niagara module jars containing native libraries.
    String libPath = System.getProperty("java.library.path");
    // Appends the path separator and niagaraHome/bin to the existing value, so earlier entries
    // keep their priority.
    libPath += File.pathSeparator + this.niagaraHome + File.separator + "bin";
    System.setProperty("java.library.path", libPath);
    
    // Set java library path 
    // Use reflection to sys_paths to have new java.library.path value take effect
    try 
    {
      // Setting the class loader's cached sys_paths to null makes the next native library load
      // read java.library.path again; if the field cannot be reached the exception is only printed
      // and boot continues.
      final Field fieldSysPath = ClassLoader.class.getDeclaredField("sys_paths");
      fieldSysPath.setAccessible(true);
      fieldSysPath.set(null, null);
    } 
    catch (Exception reflectionError)
    {
      reflectionError.printStackTrace();
    }
    
    System.setProperty("niagara.platform.provider", "com.tridium.nre.platform.NJavaPlatformProvider");    
    
    // set niagara home and user home
    System.setProperty("niagara.home", getNiagaraHome().getAbsolutePath());
    // getNiagaraUserHome returns niagaraHome, so both properties name the same directory.
    System.setProperty("niagara.user.home", getNiagaraUserHome().getAbsolutePath());
 
    // Nre.boot receives this object as its BootEnv, so it must run after every property above is
    // set; it then calls back into findModuleFile, findDependency and read.
    Nre.boot(this);
    log("booted");
  }
  
  /**
   * Puts the HTML message in an editor pane that uses the default pane font and a JOptionPane
   * background, then shows a modal dialog over the host's root component and returns the chosen
   * index, or JOptionPane.CLOSED_OPTION.
   */
  int showDialog(String title, String message, Object[] options)
  {
    //make sure standard font is used
    JEditorPane editorPane = new JEditorPane();
    editorPane.setContentType("text/html");
    editorPane.setText(message);
    editorPane.setBackground(new JOptionPane().getBackground());
    Font font = editorPane.getFont();
    // A Dialog font of size 12 yields "body { font-family: Dialog; font-size: 12pt; }", which
    // overrides the HTML defaults.
    String bodyRule = "body { font-family: " + font.getFamily() + "; " + "font-size: " + font.getSize() + "pt; }";
    ((HTMLDocument) editorPane.getDocument()).getStyleSheet().addRule(bodyRule);

    // options[0] is the preselected button.
    return JOptionPane.showOptionDialog(host.getRootComponent(), editorPane, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]);
  }
  
  private ArrayList<PolicyFiles> getPolicyFiles()
  {
    //pick the JCE entries in wbapplet.jar that match the version of the running JRE
    String version         = System.getProperty("java.version").split("\\.")[1];
    ArrayList<PolicyFiles> filesToDownload = new ArrayList<PolicyFiles> (3);  
    String searchTerm = "jce/JCE" + version;
    
    URL wbapplet = getURL();
    // When no matching jar is on the class path, an empty list is returned and no jars are
    // extracted.
    if(wbapplet != null)
    {
      log("read("+ wbapplet +")");

      try
      {
        // Open the connection and set cookie header for authentication
        URLConnection conn = wbapplet.openConnection();
        conn.setRequestProperty("Cookie", "niagara_session=" + host.getParameter("niagara_session"));

        InputStream inp = wbapplet.openStream();
        try(inp)
        {
          // Entries are read one by one from the jar stream; only their names are kept, and the
          // bytes are later read from class loader resources by extract.
          ZipInputStream zip = new ZipInputStream(inp);
          ZipEntry entry;

          while((entry = zip.getNextEntry()) != null)
          {
            // Any non-directory entry under the prefix matches, including entries in nested
            // folders.
            if(entry.getName().startsWith(searchTerm) && !entry.isDirectory())
            {
              String[] splitArray = entry.getName().split("/");
              // The last path segment becomes both the file name on disk and the progress label.
              String fileName     = splitArray[splitArray.length - 1];
              PolicyFiles policy  = new PolicyFiles();
              policy.source       = entry.getName();
              policy.destination  = fileName;
              policy.message      = fileName;
              filesToDownload.add(policy);
            }
          }
        }
      }
      catch(Exception exception)
      {
        // Errors are printed and the entries found so far are still returned.
        exception.printStackTrace();
      }
    }
    
    return filesToDownload;
  }
  
  /**
   * Scans the same jar as getPolicyFiles but keeps only entries whose names start with the copier
   * executable's path.
   */
  private ArrayList<PolicyFiles> getTestPolicyFiles()
  {
    ArrayList<PolicyFiles> filesToDownload = new ArrayList<PolicyFiles> (3);
    
    URL wbapplet = getURL();
    if(wbapplet != null)
    {
      log("read("+ wbapplet +")");

      try
      {
        // Open the connection and set cookie header for authentication
        URLConnection conn = wbapplet.openConnection();
        conn.setRequestProperty("Cookie", "niagara_session=" + host.getParameter("niagara_session"));

        InputStream inp = wbapplet.openStream();
        try(inp)
        {
          ZipInputStream zip = new ZipInputStream(inp);
          ZipEntry entry;

          while((entry = zip.getNextEntry()) != null)
          {
            if(entry.getName().startsWith("jce/jceFileCopier.exe"))
            {
              String[] splitArray = entry.getName().split("/");
              String fileName     = splitArray[splitArray.length - 1];
              PolicyFiles policy  = new PolicyFiles();
              policy.source       = entry.getName();
              policy.destination  = fileName;
              policy.message      = fileName;
              filesToDownload.add(policy);
            }
          }
        }
      }
      catch(Exception exception)
      {
        exception.printStackTrace();
      }
    }
    
    return filesToDownload;
  }
  
  private URL getURL() 
  {
    // The cast expects the class loader to be a URLClassLoader; any other loader type makes it
    // throw ClassCastException.
    URL [] urls  = ((URLClassLoader)this.getClass().getClassLoader()).getURLs();
    URL wbapplet = null;

    for(int i = 0; i < urls.length; i++) 
    {
      // The first URL whose text contains wbapplet and ends in .jar wins, and the loop stops
      // there.
      if (urls[i].toString().contains("wbapplet") && urls[i].toString().endsWith(".jar"))
      {
        wbapplet = urls[i];
        break;
      }
    }
    return wbapplet;
  }
  
  private boolean hasUnrestrictedPolicyFiles()
  {
    boolean unrestricted = false;
    // just test for unlimited AES
    try
    {
      // A maximum above 128 bits for AES counts as unlimited; if AES is unknown the method returns
      // false, which sends boot into the policy-install path.
      unrestricted = (Cipher.getMaxAllowedKeyLength("AES") > 128);
    }
    catch (NoSuchAlgorithmException e)
    {
      System.err.println("ERROR: Unable to assess unrestricted policy files");
    }
    return unrestricted;
  }
  
  /**
   * Holds a jar resource path in source, the file name to write in destination, and the progress
   * label in message.
   */
  class PolicyFiles
  {
    public String source = "";
    public String destination = "";
    public String message = "";
  }
  
  private String getPromptForJceFileInstall(String javaSecurityFolder)
  {
    // Joins the intro, the install text, the security folder and the applet or standalone closing
    // text; EXE2 opens the quote around the folder and the chosen EXE3 string closes it.
    return UNLIMITED_STRENGTH_MESSAGE_EXE1+
            UNLIMITED_STRENGTH_MESSAGE_EXE2 +
             javaSecurityFolder +
                (host.isApplet() ? UNLIMITED_STRENGTH_MESSAGE_EXE3_APPLET : UNLIMITED_STRENGTH_MESSAGE_EXE3_WEBSTART)
            ;            
  }
  
  private String getPromptForJceFileCopy(String javaSecurityFolder, String policyBatchFile)
  {
    // Puts the script path between MESSAGE1 and MESSAGE2 and the security folder between MESSAGE2
    // and the closing string, each one wrapped in quotes that these strings open and close.
    return UNLIMITED_STRENGTH_MESSAGE1 +
            policyBatchFile +
             UNLIMITED_STRENGTH_MESSAGE2 +
              javaSecurityFolder +
               (host.isApplet() ? UNLIMITED_STRENGTH_MESSAGE3_APPLET : UNLIMITED_STRENGTH_MESSAGE3_WEBSTART);        
  }
  
  private String getCancelledJceFileInstallPrompt()
  {
    // Picks one of four texts by host kind (applet or not) and by whether the system is Windows.
    if (host.isApplet())
    {
      if (OperatingSystemEnum.isOS(OperatingSystemEnum.windows))
        return "Unlimited strength policy files are not installed. To install, reload browser and click install.";
      else
        return "Unlimited strength policy files are not installed. To install, refresh browser and follow instructions.";
    }
    else
    {
      if (OperatingSystemEnum.isOS(OperatingSystemEnum.windows))
        return "Unlimited strength policy files are not installed. To install, restart the application and click install.";
      else
        return "Unlimited strength policy files are not installed. To install, restart the application and follow instructions.";
    }
  }

////////////////////////////////////////////////////////////////
// Files
////////////////////////////////////////////////////////////////

  public File getNiagaraHome() { return niagaraHome; }
  /**
   * Returns the same directory as getNiagaraHome.
   */
  public File getNiagaraUserHome() { return niagaraHome; }

  public File[] findModuleFiles(String moduleName)
  {
    // Every spec for the module is resolved, so a module split into several parts yields one file
    // per part, and an unknown name yields an empty array.
    List<ModuleSpec> specs = moduleList.values().stream()
            .filter(spec -> spec.moduleName.equals(moduleName))
            .collect(Collectors.toList());
    
    File[] result = new File[specs.size()];
    for (int i = 0; i < specs.size(); i++) {
      result[i] = fileForSpec(specs.get(i));
    }
    return result;
  }
  
  public File findModuleFile(String moduleName, String profileName)
  {
    // Matches both module and profile; if several specs match, any one of them may be returned,
    // and null means none matched.
    Optional<ModuleSpec> maybeSpec = moduleList.values().stream()
            .filter(spec -> spec.moduleName.equals(moduleName) && spec.profile.equals(profileName))
            .findAny();
    return maybeSpec.isPresent() ? fileForSpec(maybeSpec.get()) : null;
  }
  
  /**
   * Description of one module part from the module list.
   */
  private static class ModuleSpec
  {
    /**
     * The module list key, used in the cache file name and in the download query.
     */
    String modulePartName;
    String moduleName;
    String profile;
    String version;
    /**
     * Compared with a file's last-modified time in milliseconds, ignoring its low 16 bits.
     */
    long buildTime;
    /**
     * Compared with the value from getCRC, and only for shared-cache files.
     */
    long crc;
  }

  /**
   * Convert an entry in the module list into a ModuleSpec struct.
   */
  private ModuleSpec makeModuleSpec(String modulePartName, String info)
  {
    if (info == null)
    {
      return null;
    }
    
    // The value format is name;profile;version;buildTime;crc, e.g. m;rt;1.0;1000;42. Any other
    // field count returns null, and non-numeric numbers throw NumberFormatException.
    String[] infoParts = info.split(";");
    if (infoParts.length != 5)
    {
      return null;
    }
    
    ModuleSpec result = new ModuleSpec();
    result.modulePartName = modulePartName;
    result.moduleName     = infoParts[0];
    result.profile        = infoParts[1];
    result.version        = infoParts[2];
    result.buildTime      = Long.parseLong(infoParts[3]);
    result.crc            = Long.parseLong(infoParts[4]);
    
    return result;
  }
  
  /**
   * Downloads the module if not cached.  Returns the File
   * for the moduleName parameter submitted.
   */
  public File findDependency(String modulePartName)
  {
    // An unknown part name gives a null spec, which fileForSpec turns into null.
    return fileForSpec(this.moduleList.get(modulePartName));
  }
  
  /**
   * Retrieve a File object for a supplied ModuleSpec.
   * Cache the module into a user cache directory or into
   * host cache directory.
   */
  public File fileForSpec(ModuleSpec spec)
  {
    if (spec == null)
    {
      return null;
    }
    
    // Clears the low 16 bits of both times, so they match when they agree above 65536 ms; e.g.
    // 131072 and 196607 both mask to 131072.
    final long MASK = 0xFFFF_FFFF_FFFF_0000L;
    
    File file;
    // Decides the log label and whether a downloaded file is made read-only.
    String moduleCacheType = "host";
    
    // If we're caching at the 'user' level
    if (this.sharedModuleCache != null)
    {
      // Part a at version 1.0 maps to a-1.0.jar.
      file = new File(this.sharedModuleCache, spec.modulePartName + "-" + spec.version + ".jar");

      // A shared-cache file is accepted only when both the masked time and the CRC match.
      if (file.exists() && (file.lastModified() & MASK) == (spec.buildTime & MASK) && getCRC(file) == spec.crc)
      {
        moduleCacheType = "user";
      }
      else if (file.exists())
      {
        // If the user cache entry doesn't match the spec, use the host cache
        log("user cache entry for [" + file.getName() + "] doesn't match. Trying host cache.");
        // The stale shared file is left in place, the host cache is used instead, and the type
        // stays host.
        file = new File(this.moduleCache, spec.modulePartName + "-" + spec.version + ".jar");
      }
      else moduleCacheType = "user";
    }
    // we are caching at the 'host' level
    else
    {
      file = new File(this.moduleCache, spec.modulePartName + "-" + spec.version + ".jar");
    }
    
    // Use the cached file if it exists and its time matches
    if (file.exists() && (file.lastModified() & MASK) == (spec.buildTime & MASK))
    {
      // The check above tests only the masked time, so a host-cache file is reused without any CRC
      // check.
      log("cached (" + moduleCacheType + ") [" + file.getName() + "]");
      
      // bump up the loading display
      loadingProgress++;

      return file;
    }
    
    try // we need to download
    {
      // download throws IOException on failure, and the catch below rethrows it wrapped in a
      // RuntimeException.
      log("DOWNLOAD [" + file.getName() + "]");
      // We download the module from the server
      download(
        "/module?name=" + spec.modulePartName,
        file,
        "Downloading module \"" + spec.modulePartName + "\""
      );
      
      // We synchronize the files by patching the download
      // file's last modified time to match what it was on
      // the server.
      file.setLastModified(spec.buildTime);
      
      // If user-cache, set as a read-only file for more protection.
      if ("user".equals(moduleCacheType))
      {
        // Only files downloaded into the shared cache are marked read-only.
        file.setReadOnly();
      }
      
      // bump up the loading display
      loadingProgress++;
      // Repaints after each download so the bar advances; the cached path above increments without
      // a repaint.
      repaintProgressComponent();
      return file;
    }
    catch(RuntimeException re) { throw re; }
    catch(Exception e) { throw new RuntimeException(e); }
  }

  /**
   * Return the CRC code for specified module file.
   * The CRC is computed once per file name and then
   * kept in memory.
   */
  private long getCRC(File file)
  {
    // The key is the bare file name in a static map shared by every instance, so a shared-cache
    // file and a host-cache file with the same name share one entry.
    Long crc = crcs.get(file.getName());
    if (crc == null)
    {
      crc = FileUtil.getCrc(file);
      crcs.put(file.getName(), crc);
    }

    return crc;
  }

  /**
   * Find the timezone database to use, downloading
   * it if the current version is not cached.
   */
  public synchronized File findTimeZoneDatabase() throws Exception
  {
    // The resolved file is kept until dispose clears it, so the server is asked only once per boot
    // environment.
    if (timeZones == null)
    {
      // First we must find out what the most recent timezone engine version
      // the server has - then only download if we don't have most recent
      String version;
      InputStream in = fetch("/tzVersion");
      
      try(in)
      { 
        BufferedReader reader = new BufferedReader(new InputStreamReader(in));
      
        try(reader)
        { 
          // Only the first line of the response is used; version v maps to timezones-v.jar in
          // libCache.
          version = reader.readLine();
        }//try
        
      }//try
      
      File file = new File(libCache, "timezones-" + version + ".jar");
      // An existing file with that name is reused without any time or CRC check.
      if (file.exists())
      {
        log("cached [" + file.getName() + "]");
      }
      else
      {
        download("/tz", file, "Downloading time zones database");
      }
      timeZones = file;
    }
    return timeZones;
  }

////////////////////////////////////////////////////////////////
// IO
////////////////////////////////////////////////////////////////

  public boolean isRemote() { return true; }

  /**
   * Read a system file from the server.  The path
   * must start with '/'.
   */
  public InputStream read(String path)
    throws Exception
  {
    // A path /a/b is fetched from /wb/readzip/a/b, and the response is gunzipped as it is read.
    if (!path.startsWith("/")) throw new IllegalArgumentException();
    return new GZIPInputStream(fetch("/readzip" + path));
  }

  public Thread getAppletThread()
  {
    return appletThread;
  }

////////////////////////////////////////////////////////////////
// Reflection
////////////////////////////////////////////////////////////////

  private Object loadShell(String shellType, ShellPanel panel) throws Exception
  {
    // create shell instance
    Type type = Sys.getType(shellType);
    // The type is looked up in the Sys registry, which is available only once Nre.boot has run.
    Class<?> cls = type.getTypeClass();
    Object shell = panel.createShell(cls);
    // widgetSupport is called with a single null Object argument to obtain the AWT component that
    // the panel mounts.
    Component peer = (Component) this.invoke(shell, "widgetSupport", 
      new Class[] { Object.class },
      new Object[] { null });
    panel.mountShellPeer(shell, peer);
    // Forcing progress to the total makes the bar show as complete whatever count was reached.
    loadingProgress = loadingTotal;
    repaintProgressComponent();
    loaded = true;
    log("loaded shell");
    return shell;
  }
  
  public void message(String msg)
  {
    // Stored for getMessage and shown through a repaint, which does nothing when no splash is set.
    message = msg;
    repaintProgressComponent();
  }

  public Object invoke(Object target, String method)
    throws Exception
  {
    return invoke(target, method, new Class[0], new Object[0]);
  }

  public Object invoke(Object target, String method, Class<?>[] params, Object[] args)
    throws Exception
  {
    // getMethod finds only public methods, inherited ones included; an exception thrown by the
    // target arrives wrapped in InvocationTargetException, which callers unwrap for logging.
    return target.getClass().getMethod(method, params).invoke(target, args);
  }

////////////////////////////////////////////////////////////////
// Downloading
////////////////////////////////////////////////////////////////
  
  InputStream fetch(String name)
    throws IOException
  {
    URL codeBase = host.getCodeBase();
    
    // Because the path starts with a slash, it replaces the code base's path, so /modulelist
    // resolves to /wb/modulelist on the code base's host and port.
    URL url = new URL(codeBase, "/wb" + name);
    log("read(" + url + ")");
    
    URLConnection conn = url.openConnection();

    // On failure the error body is read and thrown away before the original exception is rethrown.
    try { return conn.getInputStream(); }
    catch (IOException e) { readErrorStream(conn); throw e; }
  }
  
  private void noop(Object o) {}
  
  private void touch(String name) throws IOException
  {
    // Fetch the InputStream to force session authentication to occur,
    // and then read nothing from it.
    InputStream in = fetch(name);
    
    // Opening and closing the stream is enough to send the request; noop only gives the try block
    // a statement.
    try(in)
    {
      noop(in);
    }
  }
  
  private void readErrorStream(URLConnection conn)
  {
    if (conn instanceof HttpURLConnection)
    {
      try
      {
        InputStream err = ((HttpURLConnection)conn).getErrorStream();
        // A connection with no error body has nothing to drain.
        if (err == null) return;
        
        try(err)
        { 
          byte[] buf = new byte[1024];
          // Reads until read reports no bytes; the contents are ignored.
          while(err.read(buf) > 0)
          {
            noop(buf);
          }
        }
      }
      catch(IOException ex) { }
    }
  }
  
  
  /**
   * Copies a class path resource into a temp file in dest's directory, then swaps it in by rename.
   * Errors are printed and the temp file deleted rather than rethrown, so the complete message
   * still appears.
   */
  void extract(String name, File dest, String msg)
    throws Exception
  {
    message(msg + " (opening)");
    showStatus(msg + " (opening)");
    // Creating the temp file beside dest keeps the later rename within one directory.
    File temp = File.createTempFile("temp", ".jar", new File(dest.getParent()));
    InputStream in = getClass().getClassLoader().getResourceAsStream(name);
    
    // retry with a leading slash
    if (in == null) in = getClass().getClassLoader().getResourceAsStream("/" + name);
    
    OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
    try(out)
    {
      int len = 4096;
      byte[] buf = new byte[len];
      int total  = 0;
      long lastMessage = System.currentTimeMillis();
      while(true)
      {
        // Copies in 4096-byte blocks until read returns -1.
        int n = in.read(buf, 0, len);
        if (n < 0) break;
        out.write(buf, 0, n);
        total += n;

        // Progress text is refreshed at most every 250 ms; 10000 bytes read so far shows as 9 kb.
        if (System.currentTimeMillis() - lastMessage > 250)
        {
          String m = msg + " (" + (total/1024) + " kb)";
          message(m);
          showStatus(m);
          lastMessage = System.currentTimeMillis();
        }
      }
      // Closing before the rename flushes the buffer, so the renamed file is complete; the close
      // done by try-with-resources afterward is harmless.
      out.close();
      if (dest.exists()) dest.delete();
      temp.renameTo(dest);
    }
    catch(Exception e)
    {
      // Don't rethrow Exceptions.  Instead, report them and
      // delete any partial file that may have been written
      System.err.println("ERROR: problem downloading " + name);
      e.printStackTrace();
      if (temp.exists()) temp.delete();
    }
    finally
    {
      // The resource stream is closed whether the copy succeeded or not.
      in.close();
    }
    message(msg + " (complete)");
    showStatus("");
  }
  
  /**
   * Streams a server response into a temp file beside dest, then replaces dest by delete and
   * rename. Unlike extract it throws IOException when any step fails, so fileForSpec and
   * findTimeZoneDatabase stop instead of returning a missing file.
   */
  void download(String name, File dest, String msg)
    throws Exception
  {
    message(msg + " (opening)");
    showStatus(msg + " (opening)");
    File temp = File.createTempFile("temp", ".jar", new File(dest.getParent()));
    boolean success = false;
 
    OutputStream out = new BufferedOutputStream(new FileOutputStream(temp));
    try(out)
    {
      InputStream in = fetch(name);
      
      try(in;)
      {
        int len = 4096;
        byte[] buf = new byte[len];
        int total = 0;
        long lastMessage = System.currentTimeMillis();
        while(true)
        {
          int n = in.read(buf, 0, len);
          if (n < 0) break;
          out.write(buf, 0, n);
          total += n;
  
          if (System.currentTimeMillis() - lastMessage > 250)
          {
            String m = msg + " (" + (total/1024) + " kb)";
            message(m);
            showStatus(m);
            lastMessage = System.currentTimeMillis();
          }
        }
        out.close();
        // An existing dest must be deleted before the rename; each failure sets a specific message
        // and leaves success false.
        if (dest.exists()) 
        {
          if (dest.delete())
          {
            if (temp.renameTo(dest)) success = true;
            else message(msg + " failed, could not rename temp file");
          }
          else message(msg + " failed, could not delete temp file");
        }
        else if (temp.renameTo(dest)) success = true;
        else message(msg + " failed, could not rename temp file");
      }
    }
    catch(Exception e)
    {
      // Don't rethrow Exceptions.  Instead, report them,
      // delete any partial download that may have happened
      // and fail below
      System.err.println("ERROR: problem downloading " + name);
      e.printStackTrace();
      // A partial temp file is removed so only complete files ever take the dest name.
      if (temp.exists()) temp.delete();
    }
    if (success) message(msg + " (complete)");
    showStatus("");
    // The status line is cleared before throwing, so the last failure message stays visible in the
    // progress component.
    if (!success) throw new IOException(msg + " failed");
  }
  private void downloadSystemProperties()
    throws Exception
  {
    File defaults = new File(niagaraHome, "defaults");
    // The four files are overwritten on every boot; if the defaults directory cannot be created,
    // none is fetched and no error is raised.
    if (defaults.exists() || defaults.mkdir())
    {    
      String[] fileNames = { "system.properties", "units.xml", "unitConversion.xml", "unitDifferentialConversion.xml" };  
      for (String fileName : fileNames)
      {
        InputStream in = fetch("/sysprops?file=" + fileName);
        
        // Each file is saved under its request name and both streams are closed, even when the
        // pipe fails.
        try(in; FileOutputStream out = new FileOutputStream( new File(defaults, fileName) ))
        {
          FileUtil.pipe(in, out);
        }
      }
    }
  }
  
 
  private void downloadPolicy()
  throws Exception
  {
    // Both files are written to niagaraHome/security/policy, overwriting earlier copies; the
    // mkdirs result is not checked.
    File  policy = new File(niagaraHome, "security/policy");
    policy.mkdirs();
    String[] fileNames = { "java.security", "java.policy" };
    for (String fileName : fileNames)
    {
      InputStream in = fetch("/policy?file=" + fileName);
      
      try(in)
      {
        FileOutputStream out = new FileOutputStream(new File(policy, fileName));
      
        try(out;)
        {
          FileUtil.pipe(in, out);
        }
      }
    }
  }

////////////////////////////////////////////////////////////////
// Browser IO
////////////////////////////////////////////////////////////////

  public void showStatus(String m)
  {
    // Any exception from the host is caught and printed, so status updates never abort a download.
    try
    {
      host.showStatus(m);
    }
    catch(Exception e) { System.out.println("ERROR showStatus(" + m + ")"); }

  }

  URL toUrl(String url)
  {
    try
    {
      URL docBase = host.getDocumentBase();
      // Relative values are resolved against the document base; a malformed value becomes a
      // RuntimeException that carries only the message text.
      return new URL(docBase, url);
    }
    catch(Exception e)
    {
      throw new RuntimeException(e.toString());
    }
  }

  public void log(String msg) { host.log(msg, null); }
  public void log(String msg, Throwable e) { host.log(msg, e); }

////////////////////////////////////////////////////////////////
// Progress
////////////////////////////////////////////////////////////////

  @Override
  public Image getLogo() { return logo; }

  @Override
  public Image getPoweredBy() { return poweredBy; }

  @Override
  public boolean isValidJre() { return validJRE; }
  
  @Override
  public boolean isLoadFailed() { return loadFailed; }
  
  @Override
  public String getMessage() { return message; }

  @Override
  public int getLoadingTotal() { return loadingTotal; }

  @Override
  public int getLoadingProgress() { return loadingProgress; }

  private void repaintProgressComponent()
  {
    // Does nothing before createShellSync sets splash or after it clears it.
    if (splash != null) splash.repaint();
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

  static final String UNLIMITED_STRENGTH_TITLE          = "Unlimited Strength Policy Files Required";
  static final String UNLIMITED_STRENGTH_INSTALL_OPTION = "Install";
  static final String UNLIMITED_STRENGTH_CANCEL_OPTION  = "Cancel";
  static final String UNLIMITED_STRENGTH_RELOAD_OPTION  = "Reload";
  
  /**
   * The EXE strings are joined in order by getPromptForJceFileInstall into one HTML document.
   */
  final String UNLIMITED_STRENGTH_MESSAGE_EXE1 = "<html><body><font>For better security, Examplesoft uses higher strength encryption. It appears that you do not have the unlimited strength policy files installed<br>" + 
                                                  "in your Java VM. <span style=\"text-decoration: underline; font-weight: bold;\">This will prevent the software from loading correctly</span>.<br><br>" + 
                                                  "To enable this feature, click Install.";
  final String UNLIMITED_STRENGTH_MESSAGE_EXE2 = "<br><br>This will install Oracle's Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files in your Java Runtime Environment at:<br> \"file://";
  
  final String UNLIMITED_STRENGTH_MESSAGE_EXE3_APPLET = "\"<br><br>Once the file is run and policy files are installed, please <u>restart</u> the browser for the changes to take effect.<br></font></body></html>";
  final String UNLIMITED_STRENGTH_MESSAGE_EXE3_WEBSTART = "\"<br><br>Once the file is run and policy files are installed, you will be prompted to restart the application.<br></font></body></html>";
  
  /**
   * Joined by getPromptForJceFileCopy, with the script path placed right after this string's
   * opening quote.
   */
  final String UNLIMITED_STRENGTH_MESSAGE1 = "<html><body><font>For better security, Examplesoft uses higher strength encryption. It appears that you do not have the unlimited strength policy files installed<br>" + 
                                                        "in your Java VM. <span style=\"text-decoration: underline; font-weight: bold;\">This will prevent the software from loading correctly</span>.<br><br>" + 
                                                        "To enable this feature, run the file at location: \"";
  final String UNLIMITED_STRENGTH_MESSAGE2 = "\"<br><br>This will install Oracle's Java Cryptography Extension (JCE) Unlimited Strength Jurisdiction Policy Files in your Java Runtime Environment at:<br> \"file://"; 
  
  final String UNLIMITED_STRENGTH_MESSAGE3_APPLET = "\"<br><br>Once the file is run and policy files are installed, click Reload.<br></font></body></html>";
  final String UNLIMITED_STRENGTH_MESSAGE3_WEBSTART = "\"<br><br>Once the file is run and policy files are installed, you will be prompted to restart the application.<br></font></body></html>";
 
  static final Object SYNC_OBJ = new Object();  // this ensures only one thread
                                                // will be in boot().
  
  RemoteWbBootHost host;
  Image logo;
  Image poweredBy;
  
  /**
   * Set by boot whenever it stops early, and read by createShellSync and the progress component.
   */
  boolean loadFailed = false;
  /**
   * The latest progress text; dispose sets it to null.
   */
  String message;
  String envId;
  File   niagaraHome;
  File   niagaraUserHome;
  /**
   * Holds the resolved time zone jar once findTimeZoneDatabase has run, and null before that or
   * after dispose.
   */
  File   timeZones = null;
  File   moduleCache;
  /**
   * Non-null only when the server reports user-level caching; fileForSpec chooses its branch by
   * this field.
   */
  File   sharedModuleCache = null;
  /**
   * Static, so CRCs computed by one boot environment are reused by the others.
   */
  private static HashMap<String, Long> crcs = new HashMap<String, Long>();
  File   libCache;
  File   securityCache;
  
  /**
   * Null until boot loads the module list, so the lookup methods need boot to have run.
   */
  Map<String, ModuleSpec> moduleList;
  
  /**
   * The panel's progress component during createShellSync, and null otherwise.
   */
  Component splash;
  boolean loaded;
  int loadingTotal = 0;
  /**
   * Incremented once for each file that fileForSpec resolves, and set to loadingTotal by
   * loadShell.
   */
  int loadingProgress = 0;
  /**
   * Set by init from the host; stopShell uses it as a guard.
   */
  boolean validJRE;
  Thread appletThread;
}
