/*
 * Applet that hosts a shell component created through a RemoteWbBootEnv and shows a progress
 * indicator until the shell's view is mounted. init() builds the boot environment and reads page
 * parameters. start() checks the JRE flag and the restart rules, copies cookies for the code base
 * into a fresh CookieManager, and asks the boot environment to create the shell asynchronously in
 * a chosen thread group. The host callbacks complete the hand-off: createShell reflectively calls
 * a static make(Applet), and mountShellPeer swaps the progress indicator for the shell's
 * component. start, stop and destroy return early when validJRE is false.
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import netscape.javascript.JSObject;

public class WbApplet
  extends Applet
  implements ShellPanel, RemoteWbBootHost
{

  @Override
  public void init()
  {    
    this.bootEnv = new RemoteWbBootEnv(this);  
    bootEnv.init();
    // envId prefixes each log line and is also the system property key that start() checks to
    // detect a restart within the same JVM.
    envId = bootEnv.getBootEnvId();
   
    String allowRestartsParam = getParameter(APPLET_RESTART_PARAM);
    String browserParam = getParameter(BROWSER_PARAM);
    // A missing allowAppletRestart parameter allows restarts; otherwise only the exact string
    // "true" allows them, so "TRUE" or "yes" disallow them.
    allowRestarts = (allowRestartsParam == null || allowRestartsParam.equals("true"));
    browser = (browserParam != null) ? browserParam : "";
    this.progress = new ProgressIndicator(bootEnv);
    setLayout(new BorderLayout()); 
    add(progress, BorderLayout.CENTER);
  }
  
  /**
   * If we have a valid JRE (and the boot environment is loaded) then 
   * create the shell.  Otherwise we are not going to start up.
   */
  @Override
  public void start()
  {
    if (bootEnv.validJRE == false)
    {
      return;
    }

    // Restart suppression applies only when the browser parameter matches IE_USER_AGENT, ignoring
    // case; an empty browser parameter never matches.
    boolean isRestartable = browser.equalsIgnoreCase(IE_USER_AGENT);
    boolean isRestart = System.getProperties().get(envId) != null;
    // When restarts are disallowed and the envId system property is present, the property is
    // cleared and this start is skipped, so a following start proceeds normally.
    if (!allowRestarts && isRestartable && isRestart)
    {
      System.getProperties().remove(envId);
      return;
    }
    this.active = true;
    // The starting thread's group is the point from which findMainThreadGroup climbs when picking
    // the group for the shell.
    this.appletThread = Thread.currentThread();

    String shellType = getParameter("shell");
    if (shellType == null)
    {
      shellType = "workbench:NiagaraWbApplet";
    }
    
    try
    {
      //Pull in the cookies from the default cookie handler.
      CookieHandler handler = CookieHandler.getDefault();
      // The cookies the current default handler would send to the code base are captured before
      // that handler is replaced; each Cookie entry may hold several cookies separated by
      // semicolons.
      Map<String, List<String>> header = handler.get(getCodeBase().toURI(), new HashMap<>());
      List<String> cookieHeader = header.get("Cookie");

      // clear the NTOKEN cookie from the cookie handler
      HashMap<String, List<String>> removeHeader = new HashMap<>();
      List<String> removeList = new ArrayList<>();
      // Max-Age=0 asks the old handler to expire NTOKEN for the code base, so that cookie does not
      // remain in the handler being replaced.
      removeList.add("NTOKEN=;Max-Age=0");
      removeHeader.put("Set-Cookie",removeList);
      handler.put(getCodeBase().toURI(), removeHeader);
      
      //Create a new cookie manager and make it the default.
      CookieManager manager = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
      // From here on, URL connections that consult the default cookie handler use this in-memory
      // manager, which accepts all cookies.
      CookieHandler.setDefault(manager);
      
      if (cookieHeader != null && !cookieHeader.isEmpty())
      {
        URI codeBase = getCodeBase().toURI();
        
        //Break apart each entry and put the cookies into both the original url and the url with an empty path.
        cookieHeader.stream().map((String cookies) -> Arrays.asList(cookies.split(";")))
          .forEach((List<String> cookieList) -> {
        
          // Each semicolon-separated piece of one Cookie entry becomes its own Set-Cookie value,
          // e.g. "A=1; B=2" gives "A=1" and " B=2".
          HashMap<String, List<String>> setHeader = new HashMap<>();
          setHeader.put("Set-Cookie", cookieList);
          
          try
          {//Set the cookies with their original URL.
           manager.put(codeBase, setHeader);

           //Also set the cookies with the scheme, host and port only
           URI uri = new URI(codeBase.getScheme(), codeBase.getUserInfo(), codeBase.getHost(), codeBase.getPort(), "", "", "");
           // Storing them again under a URI with an empty path lets the cookies also be returned
           // for paths outside the code base path on the same scheme, host and port.
           manager.put(uri, setHeader);
          } 
          catch (IOException | URISyntaxException e1)
          {
            log("Unable to set cookies", e1);
          }
        });
      }
    }
    catch(IOException | URISyntaxException e)
    {
      log("Unable to set cookies", e);
    }
    // Shell creation goes ahead even when the cookie copying above failed, because those failures
    // are only logged.
    bootEnv.createShellAsync(this, shellType, findMainThreadGroup(appletThread.getThreadGroup()));
  }

  /**
   * Rather than trusting Thread.getThreadGroup entirely, we want to 
   * navigate up tree until we find thread group named "main".  If there is
   * none, the group just below the root is used.
   */
  private static ThreadGroup findMainThreadGroup(ThreadGroup g)
  {
    ThreadGroup result = null;
    ThreadGroup p = g;
    // The loop stops at the root without testing its name, so a root named main is never chosen;
    // e.g. system > main > applet returns main.
    while(p.getParent() != null)
    {
      if (p.getName().equals("main"))
      {
        result = p;
        break;
      }
      p = p.getParent();
    }

    if (result == null)
    {
      result = g;
      p = g;
      // Fallback walk: result trails one step behind p and ends at the direct child of the root;
      // if g is itself the root, g is returned.
      while(p.getParent() != null) { result = p; p = p.getParent(); }
    }
    return result;
  }
  
  @Override
  public void stop()
  {
    if (bootEnv.validJRE == false)
    {
      return;
    }
    active = false;
    // shell holds whatever mountShellPeer last stored and may still be null if the asynchronous
    // creation has not mounted it yet.
    bootEnv.stopShell(shell);
  }

  @Override
  public void destroy()
  {
    if (bootEnv.validJRE == false)
    {
      return;
    }
    log("destroying old applet...");
    bootEnv.dispose();
    
    // After the boot environment is disposed, references to the shell, its component and the
    // starting thread are dropped and all children are removed.
    this.envId = null;
    this.shell = null;
    this.peer = null;
    this.appletThread = null;
    removeAll();
  }

  @Override
  public void showStatus(String m)
  {
    // Any exception raised while showing the status is printed and swallowed instead of reaching
    // the caller.
    try { super.showStatus(m); }
    catch (Exception e) { System.out.println("ERROR showStatus("+m+")"); }
  }

  @Override
  public void log(String msg) { log(msg, null); }

  @Override
  public void log(String msg, Throwable e)
  {
    // The prefix is empty before init sets envId and after destroy clears it.
    System.out.println((envId != null ? envId : "") + "> "+msg);
    if (e != null) e.printStackTrace();
  }

  @Override
  public Component getRootComponent()
  {
    return this;
  }

  @Override
  public void onJceFilesConfigured()
  {
    getAppletContext().showDocument(getDocumentBase(), "_parent");
  }

  @Override
  public boolean isApplet()
  {
    return true;
  }

  @Override
  public boolean isWebStart()
  {
    return false;
  }

  @Override
  public boolean checkValidJRE()
  {
    // use reflection to check for a valid JRE version via deployJava.js 
    // on the HTML page we are embedded in
    
    boolean isValidJre = true;
    try
    {
      // JSObject.getWindow is looked up reflectively; any failure, including a missing script
      // bridge, lands in the catch and counts as an invalid JRE.
      Method m = JSObject.class.getMethod("getWindow", new Class[] { Applet.class });
      JSObject w = (JSObject)m.invoke(null, new Object[] { this });
      // A null window or a null check result returns false directly, without the download prompt
      // that the later path shows.
      if (w == null)
      {
        return false;
      }
      // Runs a version check in the page's script with MIN_JRE_VERSION as argument; the result's
      // text goes through Boolean.valueOf, so only "true" in any letter case counts as valid.
      Object jreAdvice = w.eval("deployJava.versionCheck('" + MIN_JRE_VERSION + "');");
      if(jreAdvice == null)
      {
        return false;
      }
      String validJre =  jreAdvice.toString();
      isValidJre = Boolean.valueOf(validJre);
    }
    catch(Exception e)
    {
      isValidJre = false;
    }
    
    if(!isValidJre)
    {
      showJreDownloadPrompt();
    }
    return isValidJre;
  }
  
  public void showDocument(URL url)
  {
    getAppletContext().showDocument(url);
  }

  public void showDocument(URL url, String target)
  {
    getAppletContext().showDocument(url, target);
  }

  ////////////////////////////////////////////////////////////////
  // Invoke Glue
  ////////////////////////////////////////////////////////////////

  @Override
  public Object createShell(Class<?> shellClass) throws Exception
  {
    // The shell class must declare a public make(Applet), called with a null target so it has to
    // be static; lookup or invocation errors are thrown to the caller.
    Method m = shellClass.getMethod("make", new Class[] { Applet.class });
    return m.invoke(null, new Object[] { this });
  }

  @Override
  public void mountShellPeer(Object shell, Component peer)
  {
    this.shell = shell;
    this.peer = peer;
    // The progress indicator is removed rather than hidden, and invalidate, validate and repaint
    // lay out the new child in the center.
    this.remove(progress);
    add(peer, BorderLayout.CENTER);
    invalidate();
    validate();
    repaint();
  }

  @Override
  public Component getProgressComponent()
  {
    return progress;
  }

  @Override
  public void shellStarted()
  {
  }

  public Object invoke(Object target, String methodName)
    throws Exception
  {
    return bootEnv.invoke(target, methodName);
  }

  public Object invoke(Object target, String methodName, Class<?>[] argumentTypes, Object[] arguments)
    throws Exception
  {
    return bootEnv.invoke(target, methodName, argumentTypes, arguments);
  }

  public Object getShell()
  {
    return shell;
  }
  
  public Thread getAppletThread()
  {
    return appletThread;
  }
  
  /**
   * On a url change notify the shell via the popstate event.
   * String gets passed along to give the ord details on where we are going and where we came from.
   * 
   * @param ord String from and to ords qualifying where we were and where we are going.
   */
  public void onPopState(String ord)
  {
    if (shell != null)
    {
      try
      {
        // Forwards the ord string to the shell's onPopState(String) through the boot environment;
        // errors are printed and not rethrown.
        invoke(shell, "onPopState", new Class[]{String.class}, new Object[]{ord});
      }
      catch (Exception e) 
      {
        e.printStackTrace(); //Log the error but do nothing
      }
    }
  }
  
  private void showJreDownloadPrompt()
  {
    int result = bootEnv.showDialog(DOWNLOAD_JRE_TITLE, DOWNLOAD_JRE_MESSAGE, new Object[] { REDIRECT_OPTION, STAY_OPTION });
    // Index 0 is REDIRECT_OPTION because it comes first in the options array; any other result
    // shows the plugin message instead.
    if (result == 0)
    {
      try
      {
        getAppletContext().showDocument(new URL(WbApplet.REDIRECT_URL), "_parent");
      }
      catch (MalformedURLException e)
      {
        e.printStackTrace();
      }
    }
    else
    {
      bootEnv.message("Cannot run application (Java\u2122 8 browser plugin may be disabled or not installed)");
    }
  }

  ////////////////////////////////////////////////////////////////
  // Static Members
  ////////////////////////////////////////////////////////////////

  static final int JAVA_VERSION = 8;
  static final String JAVA_HOME = System.getProperty("java.home", "java_home");
  static final String MIN_JRE_VERSION = "1.8";
  static final String REDIRECT_URL = "http://www.oracle.com/technetwork/java/javase/downloads/index.html";
  static final String REDIRECT_OPTION = "Redirect To Download Page";
  static final String STAY_OPTION = "Do Not Redirect";
  static final String DOWNLOAD_JRE_TITLE = "Java\u2122 8 Plugin Required";
  static final String DOWNLOAD_JRE_MESSAGE = "<html><body>"
  		+ "<font>This application requires the <strong>Java\u2122 8 Runtime Environment (JRE 8)</strong> browser plugin.<br/>"
    		                                                     + "Please enable the plugin from the Java Control Panel if it has been previously installed or <br /> click the option to redirect to the download page.<br/><br/><strong>Note: JRE 8 update 20 (JRE 8u20) is the minimum version required to run this application.</strong>"
    		   + "</font></body></html>";
  
  
  ////////////////////////////////////////////////////////////////
  // Fields
  ////////////////////////////////////////////////////////////////

  RemoteWbBootEnv bootEnv;
  ProgressIndicator progress;
  String envId;
  boolean active;
  Object shell;
  Component peer;
  Thread appletThread;

  ////////////////////////////////////////////////////////////////
  // Private Fields
  //////////////////////////////////////////////////////////////// 
  
  private static final long serialVersionUID = -4442396109065910690L;
  private boolean allowRestarts; 
  private String browser;
  private static final String APPLET_RESTART_PARAM = "allowAppletRestart";
  private static final String BROWSER_PARAM = "browser";
  /**
   * Compared ignoring case against the browser parameter in start() to decide whether restart
   * suppression applies.
   */
  private static final String IE_USER_AGENT = "MSIE";
}
