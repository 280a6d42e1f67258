/*
 * Starts the Web Start client by looking up the JNLP services and reading an initial path from a
 * codebase cookie. It then parses launch arguments, sets the look and feel, loads server
 * parameters and opens a maximized main frame on the event thread. The private constructor
 * registers the single instance in a static field. Through instance(), later callers reach
 * parameters, lexicon strings, logging, codebase-relative URLs and dependency downloads, all
 * resolved against the JNLP codebase. The order in run matters: parameters must be loaded before
 * the browser choice is read, and checkCookies must set initialPath before getInitialURL uses it.
 */
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieHandler;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Semaphore;

import javafx.application.Platform;

import javax.jnlp.BasicService;
import javax.jnlp.DownloadService;
import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class WbWebStartApp
{
  private static final String UNLIMITED_STRENGTH_TITLE = "Unlimited Strength Policy Files Configured";
  
  private static final String UNLIMITED_STRENGTH_MSG =
    "The policy files are configured and this application will now close.\n" +
    "Please restart the application for the changes to take effect.";
  
  private static final String CANNOT_START_MSG =
    "The application cannot start.\n" +
    "Either Web Start is disabled or the station is not licensed for Workbench.";

  private WbWebStartApp()
  {
    // The object becomes reachable through instance() as soon as it is built, before run has
    // loaded any parameters.
    instance = this;
    props = new Properties();
    dependencyDownloadSemaphore = new Semaphore(1);
  }
  
  public static void main(String[] args)
  {
    try
    {
      // If any of the three lookups fails, main ends after printing the BasicService message,
      // whichever service was missing.
      jnlpBasicService = (BasicService)ServiceManager.lookup("javax.jnlp.BasicService");
      jnlpIntegrationService = (IntegrationService)ServiceManager.lookup("javax.jnlp.IntegrationService");
      jnlpDownloadService = (DownloadService)ServiceManager.lookup("javax.jnlp.DownloadService");
  
      WbWebStartApp app = new WbWebStartApp();
      try
      {
        app.checkCookies();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      app.run(args);
    }
    catch (UnavailableServiceException e)
    {
      System.err.println("ERROR: javax.jnlp.BasicService not available.");
      System.err.println("This application must be started by Java Web Start.");
    }
  }

  private void run(String[] args)
  {
    processArguments(args);
    configureSwing();
    getInitialParameters();
    // JavaFX is kept from exiting when its last window closes unless the embedded-browser
    // parameter is true.
    if (!useJxBrowser())
    {
      configureFx();
    }
    URL url = getInitialURL();
    
    // The frame is built on the event thread. Closing is handled by the listener so the view and
    // frame are shut down before the JVM exits.
    SwingUtilities.invokeLater(() -> {
      try
      {
        ImageIcon icon = fetchBrandIcon ?
          getBrandedFrameIcon() :
          null;
  
        this.mainFrame = new WbWebStartFrame(title, icon);
        this.mainFrame.setExtendedState(JFrame.MAXIMIZED_BOTH);
        this.mainFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        this.mainFrame.addWindowListener(new WindowAdapter() {
          public void windowClosing(WindowEvent e) {
            WbWebStartApp.this.mainFrame.closeViewAndFrame();
            System.exit(0);
          }
      });
      
      this.mainFrame.init(url.toExternalForm());
      this.mainFrame.setVisible(true);
      }
      catch (Exception e) { e.printStackTrace(); }
    });
  }

  private URL getInitialURL()
  {
    // A path taken from the startup cookie is resolved against the codebase; otherwise the
    // codebase itself is opened.
    return 
      this.initialPath != null ? 
        toUrl(initialPath) :
        jnlpBasicService.getCodeBase();
  }

  private ImageIcon getBrandedFrameIcon()
  {
    try
    {
      log("getting brand icon");
      return new ImageIcon(toUrl("/webstart/app-icon"));
    }
    catch (Exception e)
    {
      log("failed to get brand icon: " + e.getMessage());
      return null;
    }
  }

  private void configureSwing()
  {
    try
    {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    }
    catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException e) {}
  }


  boolean useJxBrowser()
  {
    // Boolean.valueOf is true only for "true", ignoring case, so a missing parameter means false.
    return Boolean.valueOf(getParameter("jxbrowserEnabled"));
  }

  private void configureFx()
  {
    Platform.setImplicitExit(false);
  }
  
  private void processArguments(String[] args)
  {
    // Arguments match by prefix. "-title " with its trailing space must be followed by Base64 of
    // UTF-8 text, and any argument starting with "-icon" turns on the branded icon. A bad value,
    // no title or an empty decoded title falls back to DEFAULT_TITLE, and the last -title argument
    // decides.
    for (int i = 0; i < args.length; i++)
    {
      String arg = args[i];
      if (arg.startsWith(TITLE_ARG))
      {
        try
        {
          byte[] bs = Base64.getDecoder().decode(arg.substring(TITLE_ARG.length()));
          this.title = new String(bs, "UTF-8");
        }
        catch (Exception e)
        {
          this.title = null;
        }
      }
      else if (arg.startsWith(ICON_ARG))
      {
        this.fetchBrandIcon = true;
      }
    }
    if (this.title == null || this.title.length() == 0)
      this.title = DEFAULT_TITLE;
  }

  private void getInitialParameters()
  {
    try
    {
      URL url = toUrl("/webstart/webstartparams");
      HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      // A 403 is fatal: the server's error body, or a generic message if it has none, is shown in
      // a modal dialog. invokeAndWait holds off exit(1) until the dialog is dismissed. Other
      // failures are only printed, leaving props empty so lookups return null or their default.
      if (conn.getResponseCode() == HttpURLConnection.HTTP_FORBIDDEN)
      {
        String txt = this.tryReadMessageFromErrorStream(conn);
        SwingUtilities.invokeAndWait(() -> {
          
          String msg = txt != null ? txt : CANNOT_START_MSG;
          JOptionPane.showMessageDialog(null, msg, this.title != null ? this.title : DEFAULT_TITLE, JOptionPane.ERROR_MESSAGE);
        });
        System.exit(1);
      }
      else
      {
        try (InputStream in = conn.getInputStream())
        {
          this.props.load(in);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  private void checkCookies()
  {
    try
    {
      // Every cookie header the default handler returns for the codebase is split on ';' and each
      // piece parsed. The last cookie whose name starts with the path prefix wins and becomes
      // initialPath. A Set-Cookie header built from it by formatDeleteCookieString is put back
      // through the handler. If no default handler is set, the resulting exception is caught and
      // logged.
      CookieHandler handler = CookieHandler.getDefault();
        URI codebase = getCodeBase().toURI();
        HttpCookie initialPathCookie = null;
        
        Map<String, List<String>> cookieHeaders = handler.get(codebase, new HashMap<String, List<String>>());
        Iterator<List<String>> iter = cookieHeaders.values().iterator();
        while (iter.hasNext())
        {
          List<String> values = iter.next();
          for (String cookieValue : values)
          {
            StringTokenizer tokens = new StringTokenizer(cookieValue, ";");
            while (tokens.hasMoreTokens())
            {
              List<HttpCookie> parsedCookies = HttpCookie.parse(tokens.nextToken().trim());
              for (HttpCookie cookie : parsedCookies)
              {
                if (cookie.getName().startsWith("niagara_webstart_path"))
                {
                  initialPathCookie = cookie;
                }
              }
            }
          }
        }
        
        if (initialPathCookie != null)
        {
          Map<String, List<String>> responseHeaders = new HashMap<>();
          List<String> values = new ArrayList<>();
          values.add(WbAppletUtil.formatDeleteCookieString(initialPathCookie));
          
          responseHeaders.put("Set-Cookie", values);
          handler.put(codebase, responseHeaders);
          
          this.initialPath = initialPathCookie.getValue();
        }
    }
    catch (Exception e)
    {
      System.err.println("ERROR: failed to get initial cookies");
      e.printStackTrace();
    }
  }
  
  private String tryReadMessageFromErrorStream(HttpURLConnection conn)
  {
    try
    {
      // Lines are rejoined with newlines, with none trailing. An absent or empty error body yields
      // null, so the caller shows its own message.
      InputStream errStream = conn.getErrorStream();
      if (errStream == null) return null;
      StringBuilder sb = new StringBuilder();
      BufferedReader reader = new BufferedReader(new InputStreamReader(errStream));
      try (reader)
      {
        String s = null;
        while ((s = reader.readLine()) != null)
        {
          if (sb.length() > 0)
            sb.append("\n");
          sb.append(s);
        }
      }
      return sb.length() > 0 ? 
        sb.toString() :
        null;
    }
    catch (IOException e)
    {
      e.printStackTrace();
      return null;
    }
  }
  
  String getParameter(String param)
  {
    return props.getProperty(param);
  }
  
  String getParameter(String param, String def)
  {
    String val = props.getProperty(param);
    if (val == null)
    {
      val = def;
    }
    return val;
  }
  
  synchronized String getLexString(String param, String def)
  {
    // The lexicon is fetched on the first call only, under the instance lock. If loading fails,
    // the empty or partial Properties stays cached, so later calls use their defaults without
    // retrying.
    if (this.lex == null)
    {
      this.lex = new Properties();
      try
      {
        URL url = this.toUrl("/wb/webstartlex");
        try (InputStream in = url.openConnection().getInputStream())
        {
          this.lex.load(in);
        }
      }
      catch (IOException e)
      {
        System.err.println("ERROR: Failed to get lexicon strings.");
        e.printStackTrace();
      }
    }

    String val = this.lex.getProperty(param);
    if (val == null)
    {
      val = def;
    }
    return val;
  }
  
  void ensureDependenciesDownloaded(JnlpDownloadListener listener, Runnable onComplete)
  {
    // Each call starts a new thread, and the single-permit semaphore makes concurrent calls run
    // one after another. The server lists one resource path per line, each resolved against the
    // codebase and loaded with the listener reset first. A failure on any line skips the rest and
    // leaves the flag false, so the next call retries the whole list. onComplete runs in every
    // outcome, before the permit is released.
    Runnable doDownload = () -> {
      try
      {
        dependencyDownloadSemaphore.acquire();
        if (!this.dependenciesDownloaded)
        {
          DownloadService downloadService = getJnlpDownloadService();
          URL codebase = this.getCodeBase();
          URL jars = new URL(codebase, "/wb/webstartextjars");
          BufferedReader reader = new BufferedReader(new InputStreamReader(jars.openStream()));
          try (reader)
          {
            reader.lines().forEach(file -> {
              try
              {
                listener.reset();
                downloadService.loadResource(new URL(codebase, file), null, listener);
              }
              catch (Exception e) { throw new RuntimeException(e); }
            });
          }
          this.dependenciesDownloaded = true;
        }
      }
      catch (InterruptedException e) {}
      catch (Exception e) { e.printStackTrace(); }
      finally
      {
        if (onComplete != null)
          onComplete.run();
        dependencyDownloadSemaphore.release();
      }
    };

    new Thread(doDownload).start();
  }
  
  static WbWebStartApp instance()
  {
    return instance;
  }
  
  static BasicService getJnlpBasicService()
  {
    return jnlpBasicService;
  }
  
  static DownloadService getJnlpDownloadService()
  {
    return jnlpDownloadService;
  }

  void log(String msg)
  {
    log(msg, null);
  }

  public void log(String msg, Throwable e)
  {
    System.out.println(msg);
    if (e != null)
      e.printStackTrace();
  }

  URL getCodeBase()
  {
    return jnlpBasicService.getCodeBase();
  }

  /**
   * Converts the provided path (e.g. /content.html or /obix/histories)
   * to a URL relative to the codebase url.
   */
  URL toUrl(String path)
  {
    try
    {
      // An absolute path such as /webstart/app-icon replaces the codebase path, keeping only its
      // scheme, host and port. A malformed result is rethrown unchecked.
      URL base = getCodeBase();
      return new URL(base, path);
    }
    catch (MalformedURLException x)
    {
      throw new RuntimeException(x);
    }
  }

  boolean matchesCodeBaseURL(URL url)
  {
    // Only scheme, host and effective port are compared; the path is ignored and the host match is
    // case-sensitive. An unset port becomes the scheme default, so an https URL with no port
    // matches one with port 443.
    URL cb = getCodeBase();
    if (!url.getProtocol().equals(cb.getProtocol()))
      return false;
    if (!url.getHost().equals(cb.getHost()))
      return false;
    int p1 = url.getPort();
    int p2 = cb.getPort();
    if (p1 == -1)
      p1 = url.getDefaultPort();
    if (p2 == -1)
      p2 = cb.getDefaultPort();
    return p1 == p2;
  }
  
  void onJceFilesConfigured()
  {
    // The dialog is modal, so the frame is hidden and the JVM exits only after the user dismisses
    // it.
    SwingUtilities.invokeLater(() -> {
      JOptionPane.showMessageDialog(
        this.mainFrame,
        UNLIMITED_STRENGTH_MSG,
        UNLIMITED_STRENGTH_TITLE,
        JOptionPane.INFORMATION_MESSAGE);
      
      this.mainFrame.setVisible(false);
      this.mainFrame.dispose();
      System.exit(0);
    });
  }

  private String title = "Niagara Web Start";

  private WbWebStartFrame mainFrame;
  private Properties props;
  private Properties lex;
  private boolean fetchBrandIcon;
  private String initialPath;
  
  private volatile boolean dependenciesDownloaded;
  private Semaphore dependencyDownloadSemaphore;
  
  private static WbWebStartApp instance;
  private static BasicService jnlpBasicService;
  private static IntegrationService jnlpIntegrationService;
  private static DownloadService jnlpDownloadService;

  private static final String DEFAULT_TITLE = "Niagara Web Start";
  private static final String TITLE_ARG = "-title ";
  private static final String ICON_ARG = "-icon";
}
