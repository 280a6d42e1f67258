/*
 * Hosts a Chromium web page (through JxBrowser) inside a Swing view, and lets the page and the
 * Java side drive each other. Toolbar and address-bar actions are forwarded to the browser, and
 * the browser's title, status, load, popup and download events come back into the Swing UI.
 * JavaScript callbacks are installed on each new script context so page scripts can embed, hide,
 * resize and position an applet shell. After each load the page's DOM and window object are read
 * for meta settings and an applet descriptor. A normal view runs initView, which creates the
 * browser and wires everything before the first load; a popup view runs insertBrowser instead,
 * around a browser it is handed. closeViewAndFrame undoes that wiring and disposes both browser
 * and frame, while one browser context and one cookie manager are shared by all views in the
 * process.
 */
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import com.teamdev.jxbrowser.chromium.JSFunction;
import com.teamdev.jxbrowser.chromium.JSFunctionCallback;
import com.teamdev.jxbrowser.chromium.JSObject;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.NavigationEntry;
import com.teamdev.jxbrowser.chromium.PopupContainer;
import com.teamdev.jxbrowser.chromium.PopupHandler;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMNode;
import com.teamdev.jxbrowser.chromium.dom.DOMNodeType;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.internal.ChromiumProfileLock;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.swing.DefaultDownloadHandler;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Rectangle;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.logging.Level;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import netscape.javascript.JSException;

/**
 * Encapsulate the GUI components associated with a WebStart
 * html document viewed as an applet.
 * <p>
 * Components include may include a URL address bar, a toolbar,
 * a main document area, and a status bar.
 * It is the responsibility of caller to configure these components into a frame.
 * This class can act in two capacities, as a self contained browser window, or as
 * a surface to render a document associated with an applet component being run inside
 * an applet shell. In the former cases,
 * users will interact with the swing browser components (address bar, toolbar, etc.).
 * In the latter case, the applet shell will be mostly transparent, and will show the
 * user only the applet component.  The applet shell can be shown or hidden based on
 * signals received from the page via javascript function calls.
 *
 */
class WbWebStartContentViewJX extends WbWebStartContentView implements PopupContainer, DownloadHandler
{
  private static final long serialVersionUID = 423100001L;

  /**
   * Only passes the frame up; the browser field stays null until initView creates one or
   * insertBrowser hands over a popup browser.
   */
  public WbWebStartContentViewJX(WbWebStartFrame frame)
  {
    super(frame);
  }

////////////////////////////////////////////////////////////////
// Browser specific interactions
////////////////////////////////////////////////////////////////

  /**
   * Load the url into the browser component.
   */
  @Override
  void loadURL(URL url)
  {
    browser.loadURL(url.toExternalForm());
  }

  @Override
  protected String getBrowserURL()
  {
    return browser.getURL();
  }

  @Override
  protected boolean hasBackwardHistory()
  {
    return browser.canGoBack();
  }

  @Override
  protected boolean hasForwardHistory()
  {
    return browser.canGoForward();
  }

  @Override
  protected boolean isLoading()
  {
    return browser.isLoading();
  }

  /**
   * Script errors are printed and swallowed, so the caller gets no sign that the script failed.
   */
  @Override
  public void executeJsOnBrowserThread(String js)
  {
    try
    {
      browser.executeJavaScript(js);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

////////////////////////////////////////////////////////////////
// Init
////////////////////////////////////////////////////////////////

  /**
   * Initialize the encapsulated swing view components such as the address bar, toolbar,
   * document area and status bar.  Nothing is drawn yet.
   * It is the responsibility of caller to configure these components into a frame.
   */
  @Override
  void initView(String location)
  {
    // The type is fixed at class load from the niagara.jxbrowser.heavyweight system property
    // (false unless set to "true"); the context is shared by every view, so the first call creates
    // it.
    browser = new Browser(HEAVYWEIGHT_MODE ? BrowserType.HEAVYWEIGHT : BrowserType.LIGHTWEIGHT, getBrowserContext());

    // Only the first browser created in the JVM backs the default java.net cookie handler.
    wrapCookieManager(browser);

    // Components must exist before configureSwingEvents attaches listeners to them, and the
    // script-context listeners are registered before loadURL so the first page's context already
    // gets the callbacks.
    createSwingComponents();

    configureSwingEvents();
    configureBrowserEvents();
    registerBrowserFunctions();

    try
    {
      // Parse the initial location and load it.
      URL url = new URL(location);
      // The address bar shows the requested location before the load begins.
      setAddressTextField(url);

      loadURL(url);

      // The URL is only printed when debug is on, which is also when the static block opened the
      // remote debugging port.
      if (debug) System.out.println("remote debugging url: " + browser.getRemoteDebuggingURL());
    }
    catch (MalformedURLException e)
    {
      // A malformed start location only prints the error, so no page is loaded and the view stays
      // blank.
      e.printStackTrace();
    }
  }

  @Override
  protected Container makeBrowserContainer()
  {
    // Kept in a field so insertBrowser can later give a popup its initial size.
    browserView = new BrowserView(browser);
    return browserView;
  }

////////////////////////////////////////////////////////////////
// Swing events
////////////////////////////////////////////////////////////////

  /**
   * Configure Swing listeners.
   */
  @Override
  protected final void configureSwingEvents()
  {
    // Must run on the event dispatch thread, since it touches Swing buttons and fields.
    expectEventDispatchThread();

    // handle the back button clicked event
    backBtnListener = e -> {
      if (debug) dumpHistoryEntries();
      // The check makes a click at the first history entry a no-op.
      if (browser.canGoBack())
        browser.goBack();
    };

    backButton.addActionListener(backBtnListener);

    // handle the forward button clicked event
    forwardBtnListener = e -> {
      if (debug) dumpHistoryEntries();
      if (browser.canGoForward())
        browser.goForward();
    };

    forwardButton.addActionListener(forwardBtnListener);

    // handle the refresh button clicked event
    refreshBtnListener = e -> {
      // One button does both jobs: while loading it stops the load, otherwise it reloads.
      if (browser.isLoading())
        browser.stop();
      else
        browser.reload(true);
    };
    refreshOrStopButton.addActionListener(refreshBtnListener);

    // handle the address bar text field actions, e.g. pressing the enter key.
    addressTxtListener = e -> {
      try
      {
        URL context = getPageLocation();
        URL location = new URL(context, addressTxtField.getText());
        showDocument(location, "_top");
      }
      catch (MalformedURLException x)
      {
        x.printStackTrace();
      }
    };

    addressTxtField.addActionListener(addressTxtListener);
  }

////////////////////////////////////////////////////////////////
// Javascript callbacks
////////////////////////////////////////////////////////////////

  private void registerBrowserFunctions()
  {
    // Each callback gets the raw JavaScript arguments as an Object[] and checks their count and
    // types itself; wrong arguments are ignored without an error. Each returns null, so the
    // JavaScript caller gets no useful result.
    registerCallbackInBrowser("niagaraWebStart_handleAnchorClick", jsValues -> {
      String href = null;
      String target = null;

      // A missing or non-string href means no navigation; target may stay null.
      if (jsValues.length > 0 && jsValues[0] instanceof String)
        href = jsValues[0].toString();

      if (jsValues.length > 1 && jsValues[1] instanceof String)
        target = jsValues[1].toString();

      if (href != null)
        handleAnchorClick(href, target);

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_onAppletEmbedded", jsValues -> {
      // Only an object argument is parsed; anything else is dropped.
      if (jsValues.length > 0 && jsValues[0] instanceof JSObject)
        onAppletEmbedded((JSObject) jsValues[0]);

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_hideApplet", jsValues -> {
      hideApplet();
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_onPushHistoryState", jsValues -> {
      onPushHistoryState();
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_onPopHistoryState", jsValues -> {
      if (jsValues.length > 0)
      {
        // A non-string argument becomes an empty string, but a call with no arguments pops
        // nothing.
        String ord = jsValues[0] instanceof String ? jsValues[0].toString() : "";
        onPopHistoryState(ord);
      }
      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_fixBrowserDimension", jsValues -> {
      // Any JavaScript number is accepted and truncated by intValue, e.g. 120.7 becomes 120.
      if (jsValues.length > 0 && jsValues[0] instanceof Number)
        fixBrowserDimension(((Number) jsValues[0]).intValue());

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_fixAppletDimension", jsValues -> {
      if (jsValues.length > 0 && jsValues[0] instanceof Number)
        fixAppletDimension(((Number) jsValues[0]).intValue());

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_notifyAppletPos", jsValues -> {
      // Exactly four numeric arguments are required and only the first is used, e.g. (120, 0, 400,
      // 800) leads to fixBrowserDimension(120).
      if (jsValues.length == 4)
      {
        boolean validParams = true;
        for (Object v : jsValues)
        {
          if (!(v instanceof Number))
          {
            validParams = false;
            break;
          }
        }

        if (validParams)
          fixBrowserDimension(((Number)jsValues[0]).intValue());
      }

      return null;
    });

    registerCallbackInBrowser("niagaraWebStart_notifyAppletVisibility", jsValues -> {
      // Only a real Boolean is accepted; a truthy number or string is ignored.
      if (jsValues.length > 0 && jsValues[0] instanceof Boolean)
        notifyAppletVisibility((Boolean) jsValues[0]);

      return null;
    });
  }

  /**
   * Adds one script-context listener per name, nine in all, and each binds its function on the
   * page's window whenever a new script context is created. The functions therefore reappear after
   * every navigation instead of being lost with the old context. Registration runs inside
   * doPrivileged, so it uses this class's own permissions.
   */
  private void registerCallbackInBrowser(String name, Function<Object[], Object> func)
  {
    AccessController.doPrivileged((PrivilegedAction<Void>) () -> {

      // this listener is only called when new script contexts are created, e.g. in new frames,
      // not for every Java/JS interaction.
      browser.addScriptContextListener(new ScriptContextAdapter() {
        @Override
        public void onScriptContextCreated(ScriptContextEvent event) {
          // The lambda is wrapped as a JSFunctionCallback, so a page call such as
          // window.niagaraWebStart_hideApplet() runs func with the call's arguments.
          browser.executeJavaScriptAndReturnValue("window")
              .asObject()
              .setProperty(name, (JSFunctionCallback) func::apply);
        }
      });

      return null;
    });
  }

  @Override
  protected void postToEdt(Runnable r)
  {
    // Queues the task and returns at once, without waiting for it to run.
    SwingUtilities.invokeLater(r);
  }

////////////////////////////////////////////////////////////////
// Stop, quit
////////////////////////////////////////////////////////////////

  @Override
  void closeViewAndFrame()
  {
    // Swing listeners are removed first so no button or address action fires during teardown, and
    // the applet is stopped while browser events are still wired. The finally block disposes the
    // browser and frame even if an earlier step threw. Both fields are then null, so any later
    // call on this view that uses them throws a NullPointerException.
    try
    {
      expectEventDispatchThread();

      // prevent any more events from being processed
      unconfigureSwingEvents();

      tryStopLoadedApplet();

      unconfigureBrowserEvents();

      removeAll();

      frame.setVisible(false);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      browser.dispose();
      browser = null;

      frame.dispose();
      frame = null;
    }
  }

////////////////////////////////////////////////////////////////
// Event Listeners
////////////////////////////////////////////////////////////////

  private void configureBrowserEvents()
  {
    // The download handler set here is replaced by this view at the end of the method; the dialog
    // handler shows Swing dialogs for page dialogs.
    browser.setDownloadHandler(new DefaultDownloadHandler(this));

    browser.setDialogHandler(new DefaultDialogHandler(this));

    // listen to title changed events and update the application window title
    titleListener = e -> onTitleTextChanged(e.getTitle());
    // Listeners are kept in fields so unconfigureBrowserEvents can remove these same instances.
    browser.addTitleListener(titleListener);

    statusListener = e -> onStatusTextChanged(e.getText());
    browser.addStatusListener(statusListener);

    // Page console messages are echoed to standard output with a "js > " prefix.
    consoleListener = e -> System.out.println("js > " + e.getMessage());
    browser.addConsoleListener(consoleListener);

    loadListener = new LoadAdapter() {
      public void onStartLoadingFrame(StartLoadingEvent event) {
        // Ignores subframes and same-document navigations such as fragment or history-API changes,
        // so the applet is not stopped when only the URL hash changes.
        if (event.isMainFrame() && !event.isSameDocument()) {
          onPageLoadStarting();
        }
      }

      public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {
        if (event.isMainFrame() && !event.isSameDocument()) {
          // The address is read from the browser rather than from the event, once the main-frame
          // navigation becomes provisional.
          onLocationChanged(browser.getURL());
        }
      }

      public void onFinishLoadingFrame(FinishLoadingEvent event) {
        // Not filtered by same-document, so every main-frame finish triggers pageLoaded.
        if (event.isMainFrame()) {
          onPageLoadCompleted();
        }
      }

      public void onFailLoadingFrame(FailLoadingEvent event) {
        // Aborted loads, e.g. after a stop or a replaced navigation, show no error page; other
        // errors are reported as "description (code)".
        if (event.isMainFrame() && event.getErrorCode() != NetError.ABORTED) {
          onLoadError(event.getErrorDescription() + " (" + event.getErrorCode() + ")");
        }
      }
    };
    browser.addLoadListener(loadListener);

    // Listen to request from Javascript code to open a popup window
    // and create a new document view based upon the new one.
    popupHandler = e -> {
      // The popup gets a fresh frame and an empty view; JxBrowser later passes the popup's browser
      // to that view's insertBrowser.
      WbWebStartFrame newFrame = frame.makeNewFrameForPopup();
      return new WbWebStartContentViewJX(newFrame);
    };
    browser.setPopupHandler(popupHandler);

    // this view handles file downloads itself.
    browser.setDownloadHandler(this);
  }

  private void unconfigureBrowserEvents()
  {
    // Handlers are cleared and the same listener instances are removed, then the fields are nulled
    // so the old listeners can be collected.
    browser.setDownloadHandler(null);
    browser.setDialogHandler(null);
    browser.removeTitleListener(titleListener);
    browser.removeStatusListener(statusListener);
    browser.removeConsoleListener(consoleListener);
    browser.removeLoadListener(loadListener);
    browser.setPopupHandler(null);
    browser.setDialogHandler(null);
    browser.setDownloadHandler(null);

    titleListener = null;
    statusListener = null;
    consoleListener = null;
    loadListener = null;
    popupHandler = null;
  }

  private void onLoadError(String err)
  {
    // A null error is only logged; the failure page is shown only when there is text to display.
    dbg("page load error -> " + (err != null ? err : ""));

    if (err != null)
      displayPageLoadFailureMessage(err);
  }

  private void onPageLoadStarting()
  {
    dbg("page load starting...");

    // The wait cursor is set at once and restored in onPageLoadCompleted or in allowDownload.
    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

    // Stopping the old applet and refreshing the buttons are posted to the event dispatch thread,
    // so Swing state is changed only there.
    SwingUtilities.invokeLater(() -> {
      tryStopLoadedApplet();
      updateSwingUIOnPageStateChange();
    });
  }

  private void onPageLoadCompleted()
  {
    dbg("page load finished...");

    setCursor(Cursor.getDefaultCursor());

    // pageLoaded runs directly on the thread that delivered the event; only the UI refresh is
    // posted to the event dispatch thread.
    pageLoaded();

    if (debug)
      dumpHistoryEntries();

    SwingUtilities.invokeLater(this::updateSwingUIOnPageStateChange);
  }

////////////////////////////////////////////////////////////////
// Load page support js into the browser page for communication
// with swing
////////////////////////////////////////////////////////////////

  @Override
  protected void loadViewSupportJs()
  {
    try
    {
      // evaluate the window object before running the support script.
      browser.executeJavaScriptAndReturnValue("window;");
      // A script error and a failure to read the script are both printed and not rethrown, so the
      // page carries on without the support functions.
      browser.executeJavaScript(readViewSupportJs());
    } catch (JSException e)
    {
      System.err.println("ERROR: JS error in support script, " + e.getMessage());
    } catch (IOException e)
    {
      System.err.println("ERROR: failed to load support script, " + e.getMessage());
      e.printStackTrace();
    }
  }

////////////////////////////////////////////////////////////////
// Error page
////////////////////////////////////////////////////////////////

  @Override
  protected String getErrorPageCssHref()
  {
    // embed the resource data directly in the document as a data URI.
    return getResourceAsDataURI(getClass().getResource("rc/error.css"), "UTF-8", "text/css");
  }

  @Override
  protected String getErrorIconHref()
  {
    // No charset is given for binary image data, so the URI carries only the media type.
    return getResourceAsDataURI(getClass().getResource("rc/x32/error.png"), null, "image/png");
  }

  @Override
  protected void browserLoadHtmlString(String content)
  {
    // Used for the generated error page, which embeds its CSS and icon as data URIs so it needs no
    // external requests.
    browser.loadHTML(content);
  }

  /**
   * Builds "data:<type>[;charset=<cs>];base64,<payload>", e.g.
   * "data:text/css;charset=UTF-8;base64,..." for the error stylesheet. A null media type becomes
   * text/plain and a null resource gives an empty string.
   */
  private String getResourceAsDataURI(URL resource, String charset, String mediaType)
  {
    StringBuilder sb = new StringBuilder();

    if (mediaType == null)
      mediaType = "text/plain";

    if (resource != null)
    {
      try (BufferedInputStream istream = new BufferedInputStream(resource.openStream()))
      {
        try (ByteArrayOutputStream ostream = new ByteArrayOutputStream())
        {
          // The encoder wraps the byte buffer so the bytes are encoded as they stream in, with no
          // separate encoding pass.
          try (OutputStream wrapper = Base64.getEncoder().wrap(ostream))
          {
            sb.append("data:").append(mediaType);

            if (charset != null)
              sb.append(";charset=").append(charset);

            byte[] buf = new byte[4096];
            int len;
            // Reads in 4096-byte chunks until read returns -1 at end of stream.
            while ((len = istream.read(buf)) > -1)
            {
              wrapper.write(buf, 0, len);
            }
            // closing writes the final base64 block and padding
            wrapper.close();

            // Base64 output is pure ASCII, so decoding the buffer as UTF-8 reproduces it exactly.
            sb.append(";base64,").append(ostream.toString("UTF-8"));
          }
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    return sb.toString();
  }

////////////////////////////////////////////////////////////////
// Inspect loaded page content
////////////////////////////////////////////////////////////////

  @Override
  protected void inspectLoadedPage()
  {
    // look through the document for meta elements.
    try
    {
      // Starts from the root element and walks its children, so meta tags anywhere under head or
      // body are found.
      DOMElement doc = browser.getDocument().getDocumentElement();

      doc.getChildren().stream().forEach(this::traverseNode);
    }
    catch (Exception e)
    {
      System.err.println("ERROR: Failed to examine the page's DOM");
      e.printStackTrace();
    }
  }

  @Override
  protected AppletInstance findAppletToLoad()
  {
    // Stays null unless a valid descriptor is found and parsed.
    AppletInstance instance = null;

    try
    {
      // Look up the applet descriptor at window.niagaraWebstart.appletDesc.
      JSObject window = asJSObject(browser.executeJavaScriptAndReturnValue("window;"));

      // A null window means the evaluation did not produce an object, and no applet is looked up.
      if (window != null)
      {
        JSObject niagaraWebStart = null;

        // if the lookup fails, check directly whether the page's niagaraWebstart object exists.
        try { niagaraWebStart = getJSChildObject(window, "niagaraWebstart"); }
        catch (Exception e)
        {
          // If the property lookup throws, the object is checked with a direct evaluation. If it
          // exists, the context is not usable yet, so the page is reloaded and this call finds no
          // applet; the next load tries again.
          niagaraWebStart = asJSObject(browser.executeJavaScriptAndReturnValue("window.niagaraWebstart;"));
          if (niagaraWebStart != null)
          {
            // the page context isn't usable yet, reload the page.
            System.out.println("JxBrowser failed to initialize, reloading page.");
            browser.reload();
            return null;
          }

          // Any other failure is rethrown; only IllegalArgumentException is caught below, so other
          // exceptions reach the caller.
          throw e;
        }

        if (niagaraWebStart != null)
        {
          JSObject appletDesc = getJSChildObject(niagaraWebStart, "appletDesc");

          if (appletDesc != null)
          {
            dbg("found applet");

            // A descriptor that fails the checks in parseAppletDescriptor yields null, yet it is
            // still deleted from the page below.
            instance = parseAppletDescriptor(appletDesc);

            // remove the descriptor so that the applet isn't created again from it.
            browser.executeJavaScript("delete window.niagaraWebstart.appletDesc;");
          }
        }
      }
    }
    catch (IllegalArgumentException e)
    {
    }

    return instance;
  }

  /**
   * Accepts a descriptor only if code is the string "WbApplet.class" and ver is "N4". Width,
   * height, id and every own property of params are converted to strings. Any failure, or a
   * missing params object, gives null.
   */
  private AppletInstance parseAppletDescriptor(JSObject appletDesc)
  {
    try
    {
      JSValue code = appletDesc.getProperty("code");

      if (!code.isString() || !"WbApplet.class".equals(code.asString().getStringValue()))
      {
        return null;
      }

      // will write out any numbers as ints.  just what we want.
      String width = fromJsValueToString(appletDesc.getProperty("width"));
      // Each value goes through fromJsValueToString, so a JavaScript null becomes "" and a number
      // such as 300 becomes "300".
      String height = fromJsValueToString(appletDesc.getProperty("height"));
      String id = fromJsValueToString(appletDesc.getProperty("id"));
      String ver = fromJsValueToString(appletDesc.getProperty("ver"));

      if (!"N4".equals(ver))
      {
        dbg("Trying to display an applet for a non-Niagara4 station");
        return null;
      }

      HashMap<String, String> map = new HashMap<>();

      // make a copy of the parameters.

      JSObject params = getJSChildObject(appletDesc, "params");

      // Builds a JavaScript helper that returns Object.getOwnPropertyNames of its argument, so the
      // Java side can list the params keys.
      final JSFunction getParameterNames = (JSFunction) browser.executeJavaScriptAndReturnValue("(function () { return function (o) { return Object.getOwnPropertyNames(o); }; })();");

      // This avoids throwing nullpointers.
      if (params == null || getParameterNames == null)
        return null;

      // The result is an array-like object; its entries are read by index below.
      JSObject propertyNames = asJSObject(getParameterNames.invoke(null, params));

      if (propertyNames == null)
        return null;

      // Reads the array's length, then its elements through the property names "0" to "length-1".
      int length = propertyNames.getProperty("length").asNumber().getInteger();

      for (int i = 0; i < length; i++)
      {
        String name = fromJsValueToString(propertyNames.getProperty(String.valueOf(i)));

        // A key named "length" is skipped, so no parameter by that name is copied.
        if (!"length".equals(name))
        {
          String value = fromJsValueToString(params.getProperty(name));
          map.put(name, value);
        }
      }

      // Parameters keep their page names, e.g. {theme: "dark"} becomes the map entry theme=dark.
      return new AppletInstance(id, width, height, map);
    }
    catch (Exception e)
    {
      System.err.println("ERROR: Failed to read applet descriptor properties");
      e.printStackTrace();
    }

    return null;
  }

////////////////////////////////////////////////////////////////
// JS value helpers
////////////////////////////////////////////////////////////////

  private static String fromJsValueToString(JSValue value)
  {
    // null becomes an empty string and numbers are written as integers.
    if (value.isNull())
    {
      return "";
    }
    else if (value.isString())
    {
      return value.asString().getStringValue();
    }
    else if (value.isNumber())
    {
      return String.valueOf(value.asNumber().getInteger());
    }
    else if (value.isBoolean())
    {
      return String.valueOf(value.asBoolean().getBooleanValue());
    }
    else
    {
      // Undefined values, objects and functions fall through to toString().
      return value.toString();
    }
  }

  /**
   * Returns null for a null parent or for a property that is undefined or not an object, so
   * callers can chain lookups and check null once.
   */
  private JSObject getJSChildObject(JSObject parent, String name)
  {
    if (parent != null)
    {
      JSValue val = parent.getProperty(name);
      if (val != null && !val.isUndefined() && val.isObject() && val instanceof JSObject)
      {
        return (JSObject) val;
      }
    }
    return null;
  }

  /**
   * The cast is only done after isObject() is true; anything else gives null.
   */
  private JSObject asJSObject(JSValue val)
  {
    if (val != null && val.isObject())
    {
      return (JSObject) val;
    }
    return null;
  }

  /**
   * Depth-first walk over element nodes only, so text and comment nodes are skipped. Tag names are
   * lowercased so <META> matches too, and a meta element's children are not visited.
   */
  private void traverseNode(final DOMNode node)
  {

    if (node.getNodeType() == DOMNodeType.ElementNode)
    {
      final DOMElement element = (DOMElement) node;
      final String name = element.getNodeName().toLowerCase();
      if ("meta".equals(name))
      {
        // Get here if the tag name is <meta>
        final String metaname = element.getAttribute("name");
        final String metacontent = element.getAttribute("content");
        handleMetaElement(metaname, metacontent);
      }
      else
      {
        // otherwise check child nodes
        node.getChildren().stream().forEach(this::traverseNode);
      }
    }

  }

////////////////////////////////////////////////////////////////
// Browser initiated operations
////////////////////////////////////////////////////////////////

  @Override // PopupContainer
  public void insertBrowser(Browser popupBrowser, Rectangle initialBounds)
  {
    // Runs later on the event dispatch thread. This view came from popupHandler with no browser of
    // its own, so it takes the popup browser before the frame and components are built around it.
    SwingUtilities.invokeLater(() -> {

      // JxBrowser delivers popups as an already initialized Browser, so this view and its
      // frame are initialized around it here.

      browser = popupBrowser;
      // The popup frame is set up before initFromPopup creates the Swing components.
      frame.initPopupFrame(this);

      initFromPopup();

      // set the size of the browser view
      if (initialBounds.width > 0 && initialBounds.height > 0)
        browserView.setPreferredSize(initialBounds.getSize());

      // A URL that cannot be parsed leaves the address bar as it is.
      try
      {
        URL url = new URL(browser.getURL());
        setAddressTextField(url);
      }
      catch (Exception ignored)
      {
      }

      // position the frame before making it visible
      frame.setLocation(initialBounds.getLocation());

      frame.showPopupFrame();

      // If the popup finished loading before the load listener was attached, no finish event will
      // arrive, so pageLoaded is called here instead.
      if (!popupBrowser.isLoading())
        pageLoaded();
    });
  }

  /**
   * Same wiring order as initView, minus browser creation, the cookie setup and the first load,
   * which the popup browser already handles.
   */
  private void initFromPopup()
  {
    expectEventDispatchThread();

    createSwingComponents();
    configureSwingEvents();
    configureBrowserEvents();
    registerBrowserFunctions();
  }

  @Override // DownloadHandler
  public boolean allowDownload(final DownloadItem downloadItem)
  {
    // Carries the answer out of the lambda; it stays false, refusing the download, unless the user
    // confirms a destination.
    final AtomicBoolean res = new AtomicBoolean();

    try
    {
      // invokeAndWait blocks the calling thread until the dialogs are answered, and it throws an
      // Error if called on the event dispatch thread itself.
      SwingUtilities.invokeAndWait(() -> {

        updateSwingUIOnPageStateChange();

        setCursor(Cursor.getDefaultCursor());

        // The proposed destination is only a suggestion; the file actually used is whatever the
        // user picks in the chooser.
        File dest = downloadItem.getDestinationFile();

        // a destination named "ord" gets a default file name derived from the download URL
        if ("ord".equals(dest.getName()))
        {
          // A malformed download URL only prints the error and keeps the original "ord"
          // destination.
          try
          {
            URL downloadURL = new URL(downloadItem.getURL());
            dest = new File(dest.getParentFile(), getDefaultDownloadFileName(downloadURL));
          }
          catch (MalformedURLException e1)
          {
            e1.printStackTrace();
          }
        }
        else
        {
          // Any other name is passed through cleanDownloadFileName, keeping the proposed
          // directory.
          dest = new File(dest.getParentFile(), cleanDownloadFileName(dest.getName()));
        }

        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(dest);

        // Cancelling or closing the chooser leaves the result false, so the download is refused.
        int opt = chooser.showSaveDialog(this);

        if (opt == JFileChooser.APPROVE_OPTION)
        {
          boolean doDownload = true;

          // ask before downloading over the top of an existing file.
          if (chooser.getSelectedFile().exists())
          {
            // The message and title come from the app's lexicon with English defaults; {0} becomes
            // the file name, e.g. Replace file "report.csv"?.
            WbWebStartApp app = WbWebStartApp.instance();

            String msg = app.getLexString("lexFileReplaceMsg", "Replace file \"{0}\"?");
            String title = app.getLexString("lexFileReplaceTitle", "Confirm File Replace");

            opt = JOptionPane.showConfirmDialog(this,
                MessageFormat.format(msg, chooser.getSelectedFile().getName()),
                title, JOptionPane.YES_NO_OPTION);

            if (opt != JOptionPane.YES_OPTION)
            {
              doDownload = false;
            }
          }

          if (doDownload)
          {
            downloadItem.setDestinationFile(chooser.getSelectedFile());
            // setting the destination file with the user-chosen name allows the download to proceed.

            final WbDownloadDialog progressDialog = new WbDownloadDialog(frame);
            // Progress events update the dialog through the event dispatch thread; a completed or
            // cancelled item closes it with complete().
            downloadItem.addDownloadListener(event -> {

              DownloadItem item = event.getDownloadItem();

              if(item.isCompleted() || item.isCanceled())
              {
                SwingUtilities.invokeLater(progressDialog::complete);
              }
              else
              {
                SwingUtilities.invokeLater(() -> progressDialog.updateProgressBarPercent(item.getPercentComplete()));
              }
            });

            // The dialog is sized from the total byte count the download reports up front.
            progressDialog.init(chooser.getSelectedFile().getName(), downloadItem.getTotalBytes());
            // The dialog's cancel action cancels the download itself.
            progressDialog.setCancelListener(event -> downloadItem.cancel());
            progressDialog.setLocationRelativeTo(frame);

            progressDialog.setVisible(true);

            // Set only after the destination is set and the progress dialog is shown.
            res.set(true);
          }
        }
      });
    }
    catch (InterruptedException | InvocationTargetException e)
    {
      e.printStackTrace();
    }

    // False when the user declined or the wait was interrupted or failed.
    return res.get();
  }

////////////////////////////////////////////////////////////////
// Methods called from the JS callbacks
////////////////////////////////////////////////////////////////

  public void handleAnchorClick(String href, String target)
  {
    // href is resolved against the current page location, and the navigation is posted to the
    // event dispatch thread; resolution errors are only printed.
    try
    {
      URL url = toURL(href, getPageLocation());
      SwingUtilities.invokeLater(() -> showDocument(url, target));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public void onAppletEmbedded(JSObject descriptor)
  {
    dbg("new applet created via embedApplet().");

    // The descriptor is read on the calling thread while the JSObject is at hand; only the applet
    // swap is posted to the event dispatch thread.
    AppletInstance appletToLoad = parseAppletDescriptor(descriptor);

    if (appletToLoad != null)
    {
      SwingUtilities.invokeLater(() -> {
        // stop any running applet before the new one is initialized.
        tryStopLoadedApplet();

        // Stopping first means at most one applet runs in this view's shell.
        createWbShell(appletToLoad);
      });
    }
  }

  public void hideApplet()
  {
    dbg("request from JS to stop applet.");
    SwingUtilities.invokeLater(() -> {
      // applet is checked on the event dispatch thread; the shell is hidden, not stopped, so the
      // applet keeps running.
      if (applet != null)
      {
        shellLayout.setShellVisible(false);
      }
    });
  }

  public void onPopHistoryState(String ord)
  {
    dbg("request from JS to pop history: " + ord);
    // Called directly on the callback's thread, not posted to the event dispatch thread.
    popHistory(ord);
  }

  public void onPushHistoryState()
  {
    dbg("item pushed to browser history via JS.");
    // The address and status bars are refreshed later on the event dispatch thread, after the page
    // changed its history without a load.
    SwingUtilities.invokeLater(this::updateAddressAndStatusBars);
  }

  public void fixBrowserDimension(int px)
  {
    // Negative sizes are ignored; zero is accepted.
    if (px > -1)
    {
      SwingUtilities.invokeLater(() -> shellLayout.fixBrowserDimension(px));
    }
  }

  public void fixAppletDimension(int px)
  {
    // Same rule as fixBrowserDimension: negative sizes are ignored and zero is passed on.
    if (px > -1)
    {
      SwingUtilities.invokeLater(() -> shellLayout.fixAppletDimension(px));
    }
  }

  public void notifyAppletPos(int top, int left, int bottom, int right)
  {
    // Only top is used, to fix the browser dimension; left, bottom and right are accepted but not
    // read.
    if (top > -1)
    {
      SwingUtilities.invokeLater(() -> shellLayout.fixBrowserDimension(top));
    }
  }

  public void notifyAppletVisibility(boolean visible)
  {
    // No checks are needed, since the callback already required a Boolean.
    SwingUtilities.invokeLater(() -> { shellLayout.setShellVisible(visible); });
  }

////////////////////////////////////////////////////////////////
// Debugging
////////////////////////////////////////////////////////////////

  private void dumpHistoryEntries()
  {
    int current = browser.getCurrentNavigationEntryIndex();
    for (int i = 0; i < browser.getNavigationEntryCount(); ++i)
    {
      NavigationEntry entry = browser.getNavigationEntryAtIndex(i);
      String str = String.format("%d: %s (%s)%s", i, entry.getURL(), entry.getOriginalURL(), i == current ? " *" : "");
      System.out.println(str);
    }
  }

////////////////////////////////////////////////////////////////
// Browser configuration
////////////////////////////////////////////////////////////////

  private static final boolean HEAVYWEIGHT_MODE = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>) () -> Boolean.getBoolean("niagara.jxbrowser.heavyweight"));

  /**
   * Defaults to true when the property is absent; any value other than "true", in any case, turns
   * it off.
   */
  private static final boolean LIGHTWEIGHT_ACCELERATION = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>) () -> System.getProperty("niagara.jxbrowser.lightweight.accelerated", "true").equalsIgnoreCase("true"));

  /**
   * Null before initView or insertBrowser and after closeViewAndFrame.
   */
  private Browser browser;
  private BrowserView browserView;
  /**
   * Shared by every view in the process and created once by getBrowserContext.
   */
  private static BrowserContext browserContext;
  /**
   * Guarded by the class lock in wrapCookieManager so the cookie handler is installed only once.
   */
  private static boolean setCookieManager;
  private TitleListener titleListener;
  private StatusListener statusListener;
  private LoadListener loadListener;
  private ConsoleListener consoleListener;
  private PopupHandler popupHandler;

  /**
   * Runs when the class is initialized, so these switches and the user agent are set before
   * initView or getBrowserContext create any Browser.
   */
  static
  {
    try
    {
      // Chromium switches, including remote debugging when debugging is on
      List<String> switches = new ArrayList<>();

      // Opens a fixed remote debugging port only in debug mode.
      if (debug)
        switches.add("--remote-debugging-port=9222");

      // Added only for lightweight mode with the acceleration property on: GPU rendering is
      // disabled and software rendering is capped at 60 frames per second.
      if (!HEAVYWEIGHT_MODE && LIGHTWEIGHT_ACCELERATION)
      {
        switches.add("--disable-gpu");
        switches.add("--disable-gpu-compositing");
        switches.add("--enable-begin-frame-scheduling");
        switches.add("--software-rendering-fps=60");
      }

      BrowserPreferences.setChromiumSwitches(switches.toArray(new String[switches.size()]));
      // The log level comes from an app parameter, defaulting to OFF. An unknown level name makes
      // Level.parse throw, which is ignored, but the switches were already set by then.
      Level jxBrowserLogLevel = Level.parse(WbWebStartApp.instance().getParameter("jxbrowserLogLevel", "OFF"));
      LoggerProvider.setLevel(jxBrowserLogLevel);
    }
    catch (Exception e)
    {
      // ignored
    }

    try
    {
      // Every view's browser sends this user agent, so servers can tell these requests apart from
      // a desktop browser.
      BrowserPreferences.setUserAgent("Niagara4/WebStart");
    }
    catch (Exception e)
    {
      System.err.println("ERROR: could not set jx browser user-agent string.");
      e.printStackTrace();
    }
  }

  /**
   * Synchronized, so concurrent first calls still build one context. Starting at the default data
   * directory, it tries "data", "data1", "data2" and so on until a profile lock shows the
   * directory is not held by another process.
   */
  private static synchronized BrowserContext getBrowserContext()
  {
    if (browserContext == null)
    {
      URL codebase = WbWebStartApp.instance().getCodeBase();
      File niagaraUserHome = WbAppletUtil.getNiagaraUserHome(codebase);

      // store the jxbrowser cookie and other states under this directory.
      String defaultDataDir = new File(niagaraUserHome, "webstart" + File.separator + "userdata" + File.separator + "jxbrowser" + File.separator + "data").toString();

      // The context is not finished until the loop below finds a data directory that no other
      // process has locked.
      new Browser(); // kicks JxB off initializing

      // The current process id is passed to each profile lock, which checks whether another
      // process holds that directory.
      long id = SharedMemoryLibrary.getInstance().getCurrentProcessId();
      browserContext = BrowserContext.defaultContext();
      ChromiumProfileLock lock = null;

      // use the first data directory that isn't locked by another process
      for (int i = 0; lock == null || lock.isLocked(); ++i)
      {
        // e.g. with ".../jxbrowser/data" locked by another running process, the next try is
        // ".../jxbrowser/data1".
        String dataDir = i == 0 ? defaultDataDir : (defaultDataDir + i);

        browserContext = new BrowserContext(new BrowserContextParams(dataDir));

        lock = new ChromiumProfileLock(browserContext.getDataDir(), browserContext.getIdentifier(), id);
      }
    }

    return browserContext;
  }

  /**
   * Installs, once per JVM, a default java.net cookie handler that accepts every cookie and stores
   * them through the given browser. Later calls do nothing, so later browsers are not wrapped.
   */
  private static synchronized void wrapCookieManager(Browser browser)
  {
    if (!setCookieManager)
    {
      CookieHandler.setDefault(new CookieManager(new JxBrowserCookieStore(browser), CookiePolicy.ACCEPT_ALL));
      setCookieManager = true;
    }
  }
}
