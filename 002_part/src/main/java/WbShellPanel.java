/*
 * Hosts a remotely booted shell inside an AWT panel and gives it the applet-style services it
 * calls back into: parameters, code and document base, status text, navigation and logging. make
 * records the owning view, frame and parameters and turns the width and height attributes into
 * pixel sizes. init creates the boot environment and adds its progress indicator to the frame, and
 * it must run before makeWbShellAsync asks that environment for a shell. The host methods
 * createShell, mountShellPeer and shellStarted let the shell be built, its peer placed in this
 * panel and the progress indicator removed. The shell is reached only by reflection, and stop
 * releases both it and the boot environment.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.SwingUtilities;

public class WbShellPanel extends Panel implements WebStartShellPanel, RemoteWbBootHost
{
  /**
   * A null size attribute leaves the matching pixel field at -1, the auto or default value.
   */
  private WbShellPanel(WbWebStartContentView view, HashMap<String, String> parameters, String appletWidthAttribute, String appletHeightAttribute)
  {
    this.parentView = view;
    this.parentFrame = view.getFrame();
    this.parameters = parameters;
    this.docBase = view.getPageLocation();

    if (appletWidthAttribute != null)
       parseAppletWidthAttributePx(appletWidthAttribute);
    if (appletHeightAttribute != null)
       parseAppletHeightAttributePx(appletHeightAttribute);
    
    this.setBackground(Color.white);
    this.setLayout(new BorderLayout());
  }

  static WbShellPanel make(WbWebStartContentView view, HashMap<String, String> parameters, String appletWidth, String appletHeight)
  {
    return new WbShellPanel(view, parameters, appletWidth, appletHeight);
  }
  
  public void showStatus(String m)
  {
    parentView.updateStatusText(m);
  }

  public String getParameter(String param)
  {
    // Parameters given to this panel take precedence, and only a key missing here falls back to
    // the application-wide parameters loaded from the server.
    String val = parameters.get(param);
    return val != null ? 
      val : 
      WbWebStartApp.instance().getParameter(param);
  }

  public URL getCodeBase()
  {
    return WbWebStartApp.instance().getCodeBase();
  }

  public URL getDocumentBase()
  {
    return docBase;
  }

  public void showDocument(URL url)
  {
    showDocument(url, "_self");
  }

  public void showDocument(URL url, String target)
  {
    parentView.showDocument(url, target);
  }

  public boolean isApplet()
  {
    return false;
  }

  public boolean isWebStart()
  {
    return true;
  }

  public void log(String msg)
  {
    WbWebStartApp.instance().log(msg);
  }

  public void log(String msg, Throwable e)
  {
    WbWebStartApp.instance().log(msg, e);
  }

  public Component getRootComponent()
  {
    return parentView.getTopLevelAncestor();
  }

  public void onJceFilesConfigured()
  {
    WbWebStartApp.instance().onJceFilesConfigured();
  }

  public Image getImage(URL url)
  {
    return Toolkit.getDefaultToolkit().createImage(url);
  }

  public boolean checkValidJRE()
  {
    return true;
  }

  public void executeJs(String js)
  {
    parentView.executeJsOnBrowserThread(js);
  }

  public void init()
  {
    // bootEnv is only created here, so makeWbShellAsync called before init would dereference null.
    this.bootEnv = new RemoteWbBootEnv(this);
    this.bootEnv.init();
    this.bootProgress = new ProgressIndicator(this.bootEnv);
    this.parentFrame.addProgressIndicator(this.bootProgress);
    this.active = true;
  }

  public boolean isActive()
  {
    return active;
  }

  public void stop()
  {
    try
    {
      // Exceptions are printed rather than thrown, and the finally block always drops both
      // references. When a shell is mounted but bootEnv is already null, the peer is still removed
      // from the panel.
      active = false;
      if (shell != null)
      {
        if (this.bootEnv != null)
        {
          this.bootEnv.stopShell(shell);
          this.bootEnv.dispose();
        }
        removeAll();
      }
      else if (this.bootEnv != null) this.bootEnv.dispose();
    }
    catch (Exception e) { e.printStackTrace(); }
    finally
    {
      this.bootEnv = null;
      shell = null;
    }
  }
    
  /**
   * Creates the shell by invoking the static make(Object) factory of the given class.
   */
  public Object createShell(Class<?> shellClass) throws Exception
  {
    // The factory must be public, static and take a single Object parameter, and this panel is
    // passed as that argument. Any reflection failure propagates to the caller.
    Method make = shellClass.getMethod("make", Object.class);
    return make.invoke(null, this);
  }

  public void mountShellPeer(Object shell, Component peer)
  {
    // The reference is stored at once on the calling thread, so the reflective queries below can
    // see it through the volatile field. Adding the peer and revalidating are deferred to the
    // Swing event thread.
    this.shell = shell;
    SwingUtilities.invokeLater(() -> {
      add(peer, "Center");
      revalidate();
    });
  }
  
  public Component getProgressComponent()
  {
    return bootProgress;
  }
  
  public Component getShellPeerContainer()
  {
    return this;
  }
  
  public void shellStarted()
  {
    // Both updates touch Swing components, so they run on the event thread.
    SwingUtilities.invokeLater(() -> {
      parentFrame.removeProgressIndicator();
      parentView.shellStarted();
    });
  }

  public void makeWbShellAsync()
  {
    // A default shell type is used when neither the panel nor the application parameters name one.
    // The caller's thread group is handed to the boot environment along with it.
    String shellType = getParameter("shell");
    if (shellType == null)
      shellType = "workbench:NiagaraWbWebStartShell";
    
    this.bootEnv.createShellAsync(this, shellType, Thread.currentThread().getThreadGroup());
  }

  public boolean shellProfileHasAddressBar()
  {
    try
    {
      // Gives false when no shell is mounted or its class has no public no-argument
      // hasWebStartAddressBar. A null result fails on unboxing, and the catch also turns that into
      // false.
      if (shell == null) return false;
      Method useAddressBar = shell.getClass().getMethod("hasWebStartAddressBar");
      return (Boolean) useAddressBar.invoke(shell);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  public boolean shellProfileHasStatusBar()
  {
    try
    {
      // Uses the same reflective lookup as the address-bar query, here for the status-bar flag.
      if (shell == null) return false;
      Method useStatusBar = shell.getClass().getMethod("hasWebStartStatusBar");
      return (Boolean) useStatusBar.invoke(shell);
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }
  
  public void onPopState(String ord)
  {
    try
    {
      // Unlike the profile queries there is no null check, so a call before a shell is mounted
      // raises a NullPointerException. That exception is caught and reported like any other
      // failure.
      shell.getClass().getMethod("onPopState", String.class).invoke(shell, ord);
    }
    catch (Exception e)
    {
      System.err.println("ERROR: could not call pop state back to shell");
      e.printStackTrace();
    }
  }
  

  public boolean isZeroSized()
  {
    // True only when both dimensions parsed to exactly 0. An unset or percentage dimension stays
    // -1 and does not count.
    return 
      this.appletHeightPx == 0 &&
      this.appletWidthPx == 0;
  }
  
  public int getAppletHeightPixels()
  {
    return this.appletHeightPx;
  }
  
  public int getAppletWidthPixels()
  {
    return this.appletWidthPx;
  }

  /**
   * Parses the applet size attributes into the appletWidthPx and appletHeightPx values.
   * The following logic is applied:
   * <li>a number with no units, or with any units other than %, is taken as a pixel value.</li>
   * <li>0 in any units gives a 0 pixel size.</li>
   * <li>a percentage, or an attribute that does not start with a number, gives -1 to
   *     represent 'auto' or 'default' size.
   * </li>
   */
  private void parseAppletWidthAttributePx(String attr)
  {
    this.appletWidthPx = parseSizeAttributePx(attr);
  }
  
  private void parseAppletHeightAttributePx(String attr)
  {
    this.appletHeightPx = parseSizeAttributePx(attr);
  }
  
  private int parseSizeAttributePx(String attr)
  {
    try
    {
      // Three worked cases: " 300px " gives 300 from group 1 with unit "px". "0%" gives 0 because
      // the zero check runs before the unit check. "50%" gives -1, and "auto" does not match and
      // gives -1.
      Matcher matcher = APPLET_SIZE_ATTR_PATTERN.matcher(attr);
      if (!matcher.matches())
      {
        return -1;
      }
      else
      {
        int val = Integer.parseInt(matcher.group(1));
        String units = matcher.group(2).toLowerCase();
        if (val == 0)
          return val;
        if (units.equals("%"))
        {
          return -1;
        }
        else
        {
          return val;
        }
      }
    }
    catch (NumberFormatException e)
    {
      // Group 1 holds only digits, so this path is reached when the number overflows int, for
      // example 9999999999.
      System.err.println("ERROR: Could not parse number from applet size attribute - \"" + attr + "\"");
      e.printStackTrace();
      return -1;
    }
  }

  private HashMap<String, String> parameters;
  private WbWebStartContentView parentView;
  private WbWebStartFrame parentFrame;
  private URL docBase;

  private ProgressIndicator bootProgress;
  private volatile Object shell;


  private RemoteWbBootEnv bootEnv;
  
  private boolean active;

  /**
   * -1 stands for auto or default size, and 0 for an explicit zero size.
   */
  private int appletWidthPx = -1;
  private int appletHeightPx = -1;
  
  /**
   * The pattern is leading digits, then an optional run of non-space characters as the unit, with
   * whitespace allowed around each. matches() requires the whole attribute to fit, so "10 px x"
   * fails.
   */
  private static final Pattern APPLET_SIZE_ATTR_PATTERN = Pattern.compile("\\s*(\\d+)\\s*(\\S*)\\s*");

  private static final long serialVersionUID = 423100001L;
}
