/*
 * Embeds a Chromium browser engine in a Workbench widget and bridges it to the BWebBrowser parent
 * that owns it. Browser views are pre-created into a shared static cache by preInitialize and
 * taken from it by initBrowser, which runs from createContent, doInitialize and every script,
 * cookie and register call. Each fetched engine is wired to dialog, popup, load, download, render
 * and script-context handlers; on close those handlers are removed and the engine is either parked
 * on about:blank in the cache or disposed. Content given to load is kept in content and context so
 * it can be replayed once the engine exists, and engine events flow back to the parent as
 * location, history, title, status, error and loaded notifications on the UI thread. The cache,
 * the chosen browser context and a single background executor are static and shared by every
 * instance, and a spy page reports on them.
 */
package com.tridium.jx.browser;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import com.teamdev.jxbrowser.chromium.BrowserPreferences;
import com.teamdev.jxbrowser.chromium.BrowserType;
import com.teamdev.jxbrowser.chromium.CertificatesDialogParams;
import com.teamdev.jxbrowser.chromium.CloseStatus;
import com.teamdev.jxbrowser.chromium.ColorChooserParams;
import com.teamdev.jxbrowser.chromium.Cookie;
import com.teamdev.jxbrowser.chromium.CookieStorage;
import com.teamdev.jxbrowser.chromium.DefaultLoadHandler;
import com.teamdev.jxbrowser.chromium.DialogHandler;
import com.teamdev.jxbrowser.chromium.DialogParams;
import com.teamdev.jxbrowser.chromium.FileChooserMode;
import com.teamdev.jxbrowser.chromium.FileChooserParams;
import com.teamdev.jxbrowser.chromium.JSFunctionCallback;
import com.teamdev.jxbrowser.chromium.JSValue;
import com.teamdev.jxbrowser.chromium.LoadParams;
import com.teamdev.jxbrowser.chromium.LoggerProvider;
import com.teamdev.jxbrowser.chromium.PaperSize;
import com.teamdev.jxbrowser.chromium.PrintSettings;
import com.teamdev.jxbrowser.chromium.PrintStatus;
import com.teamdev.jxbrowser.chromium.PromptDialogParams;
import com.teamdev.jxbrowser.chromium.ProtocolService;
import com.teamdev.jxbrowser.chromium.ReloadPostDataParams;
import com.teamdev.jxbrowser.chromium.URLRequest;
import com.teamdev.jxbrowser.chromium.URLResponse;
import com.teamdev.jxbrowser.chromium.UnloadDialogParams;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.RenderAdapter;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextAdapter;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import com.teamdev.jxbrowser.chromium.internal.ChromiumProfileLock;
import com.teamdev.jxbrowser.chromium.internal.SharedMemoryLibrary;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.teamdev.jxbrowser.chromium.swing.DefaultDialogHandler;
import com.teamdev.jxbrowser.chromium.swing.internal.LightWeightWidget;
import com.teamdev.jxbrowser.chromium.swing.internal.Widget;
import com.tridium.jx.browser.interop.JxBroadcastChannel;
import com.tridium.net.BHttpObject;
import com.tridium.pdf.gx.PdfGraphics;
import com.tridium.ui.awt.AwtShellManager;
import com.tridium.ui.swing.BSwingWidget;
import com.tridium.web.servlets.WbServlet;
import com.tridium.workbench.shell.BFontSize;
import com.tridium.workbench.shell.BGeneralOptions;
import com.tridium.workbench.shell.NHyperlinkInfo;
import com.tridium.workbench.web.browser.BIWebBrowserImpl;
import com.tridium.workbench.web.browser.BWebBrowser;
import com.tridium.workbench.web.browser.BWebBrowserOptions;
import com.tridium.workbench.web.browser.BWebWidget;
import com.tridium.workbench.web.browser.BrowserUtil;
import com.tridium.workbench.web.browser.IJs;
import com.tridium.workbench.web.browser.audio.AudioPlayer;
import com.tridium.workbench.web.browser.interop.BroadcastChannel;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.file.BFileSystem;
import javax.baja.file.BIFile;
import javax.baja.file.BajaFileUtil;
import javax.baja.gx.BBrush;
import javax.baja.gx.BColor;
import javax.baja.gx.BImage;
import javax.baja.gx.Graphics;
import javax.baja.naming.BOrd;
import javax.baja.nre.annotations.NiagaraSlots;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.util.FileUtil;
import javax.baja.pdf.PdfOp;
import javax.baja.spy.BSpy;
import javax.baja.spy.ISpyDir;
import javax.baja.spy.Spy;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BObject;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BHyperlinkMode;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.BWidget;
import javax.baja.ui.CommandArtifact;
import javax.baja.ui.HyperlinkInfo;
import javax.baja.ui.file.BFileChooser;
import javax.baja.ui.transfer.Clipboard;
import javax.baja.ui.transfer.TransferContext;
import javax.baja.ui.transfer.TransferEnvelope;
import javax.baja.ui.transfer.TransferFormat;
import javax.baja.util.ExecutorUtil;
import javax.baja.util.Lexicon;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;
import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * Chromium-based web browser implementation.
 */
@NiagaraType
@NiagaraSlots
public final class BJxWebBrowserImpl extends BSwingWidget implements BIWebBrowserImpl
{
  public static final Type TYPE = Sys.loadType(BJxWebBrowserImpl.class);
  
  ////////////////////////////////////////////////////////////////
  // Spy
  ////////////////////////////////////////////////////////////////
  
  static
  {
    // Registers the spy under the name jxBrowser, so its page and the clearAllBrowserCaches
    // command can be reached from the spy root.
    Spy.ROOT.add("jxBrowser", new JxBrowserSpy());

    // Starts at OFF so the level stays off when the property holds a name Level.parse rejects;
    // that exception is swallowed and LoggerProvider is then left unchanged.
    JXBROWSER_LOG_LEVEL = Level.OFF;
    try
    {
      // Reads niagara.jxbrowser.log, defaulting to OFF, inside a privileged block so the property
      // read works under a security manager; a value such as FINE is parsed and handed to the
      // engine's logger.
      JXBROWSER_LOG_LEVEL = Level.parse(AccessController.doPrivileged(
          (PrivilegedAction<String>)() -> System.getProperty("niagara.jxbrowser.log", "OFF")));
      LoggerProvider.setLevel(BJxWebBrowserImpl.JXBROWSER_LOG_LEVEL);
    }
    catch(Exception ignore) {}
  }  

  ////////////////////////////////////////////////////////////////
  // Access
  ////////////////////////////////////////////////////////////////
  
  @Override
  public Type getType() { return TYPE; }
  
////////////////////////////////////////////////////////////////
// Component
////////////////////////////////////////////////////////////////

  @Override
  public JComponent createContent()
  {
    // Fetches or creates the browser view first, so jxView is non-null when it is returned as the
    // Swing content of this widget.
    initBrowser();
    return jxView;
  }

  ////////////////////////////////////////////////////////////////
  // Attributes
  ////////////////////////////////////////////////////////////////  
  
  private static Level JXBROWSER_LOG_LEVEL;
  private static final Logger log = Logger.getLogger("webBrowser");
  
  /**
   * Receives drags and drops of mark envelopes; while it is null, doDragOver returns 0 and doDrop
   * returns null.
   */
  private BWebBrowser.IWebBrowserDropHandler dropHandler;
  /**
   * The engine and its view are set together by initBrowser and cleared together by close; a null
   * in either makes the next initBrowser fetch a fresh pair.
   */
  private Browser jx;
  private BrowserView jxView;  
  /**
   * Set once a load has been issued to the engine and cleared by close; isInitialized needs it
   * together with webEngInit.
   */
  private AtomicBoolean contentLoaded = new AtomicBoolean();
  /**
   * Set by the render-gone handler; once true, close skips its wait for loading and disposes the
   * engine instead of caching it.
   */
  private AtomicBoolean crashDetected = new AtomicBoolean();
  /**
   * Content last passed to load; while non-null, browserChanged ignores ord changes and the
   * private load replays this instead of the parent's ord.
   */
  private BObject content;
  private Context context;
  /**
   * Run at the start of every load that reaches the engine, before interop is attached and before
   * navigation starts.
   */
  private Runnable onRegisterFunctions;  
  private Runnable onLoaded;

  private StatusListener statusListener;
  private TitleListener titleListener;
  private LoadListener loadListener;
  private ConsoleListener consoleListener;
  private RenderListener renderListener;
  /**
   * Every script-context listener added by registerCallbackInBrowser, kept so close can remove
   * them from the engine; close iterates it under the list's own lock.
   */
  private final List<ScriptContextAdapter> scriptContextListeners = Collections.synchronizedList(new ArrayList<>());
  /**
   * Makes close run its teardown once; load sets it back to false after it hands content to the
   * engine.
   */
  private AtomicBoolean closed = new AtomicBoolean();
  /**
   * True while a navigation started by load is pending, so the provisional-loading handler updates
   * the location without appending a history entry; that handler resets it.
   */
  private volatile boolean fromLoad;

  // Progress animation
  private volatile boolean showProgress;
  /**
   * Horizontal shift of the stripes, advanced by 4 in animate and wrapped to 0 on reaching 16,
   * giving the offsets 0, 4, 8 and 12 in turn.
   */
  private volatile int progressOff;
  /**
   * Height of the progress bar; its width is half the widget width.
   */
  private static final double progressHeight = 20.0;
  private static final BBrush progressWndBg = BColor.white.toBrush();
  private static final BBrush progressBorder = BColor.grey.toBrush();
  private static final BBrush progressFg = BColor.make(0, 0x88, 0xCE).toBrush();
  private static final BBrush progressBg = BColor.make(0xC9, 0xED, 0xFF).toBrush();

//////////////////////////////////////////////////////////////
// Static Functionality
//////////////////////////////////////////////////////////////

  private static final AtomicBoolean preInit = new AtomicBoolean();
  /**
   * First failure caught by preInitialize; once set, every later preInitialize returns false and
   * the spy page prints its stack trace.
   */
  private static Throwable preInitError;

  /**
   * Idle browser views ready for reuse; initBrowser takes from the front and close appends to the
   * end.
   */
  private static final List<BrowserView> browserCache =
      Collections.synchronizedList(new ArrayList<>());
  /**
   * Number of views created by preInitialize, from niagara.jxbrowser.initialCacheSize with default
   * 5; Math.max raises 0 or a negative value to 1.
   */
  private static final int INITIAL_BROWSER_CACHE_SIZE =
      Math.max(AccessController.doPrivileged((PrivilegedAction<Integer>)() ->
          Integer.getInteger("niagara.jxbrowser.initialCacheSize", 5)), 1);
  /**
   * close disposes an engine instead of caching it once the cache already holds this many views,
   * from niagara.jxbrowser.maxCacheSize with default 10 and a floor of 1.
   */
  private static final int MAX_BROWSER_CACHE_SIZE =
      Math.max(AccessController.doPrivileged((PrivilegedAction<Integer>)() ->
          Integer.getInteger("niagara.jxbrowser.maxCacheSize", 10)), 1);
  /**
   * Every view made by makeBrowserView, held weakly so a view dropped everywhere else leaves the
   * set after garbage collection; the spy uses it for listing and cache clearing.
   */
  private static final Set<BrowserView> browserInstances =
      Collections.newSetFromMap(new WeakHashMap<>());

  /**
   * Set the first time doInitialize triggers a load and cleared by close, so a reused widget loads
   * again on its next initialization.
   */
  private AtomicBoolean webEngInit = new AtomicBoolean();
  /**
   * Context shared by all views, chosen lazily by makeBrowserView; null until the first view is
   * made.
   */
  private static BrowserContext browserContext;

  /**
   * Guards the lazy creation and the shutdown of executorSrv.
   */
  private static final Object executorMon = new Object();
  private static volatile ExecutorService executorSrv;
  private static final BroadcastChannel BROADCAST_CHANNEL_INTEROP = new JxBroadcastChannel();
  /**
   * When the webBrowser.console system property is true, page console messages are copied to the
   * web browser console log.
   */
  private static final boolean WEBBROWSER_CONSOLE = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>)() -> Boolean.getBoolean("webBrowser.console"));
  /**
   * Selects the heavyweight engine type; it also keeps the software rendering switches off and
   * makes paint skip super.paint.
   */
  private static final boolean HEAVYWEIGHT_MODE = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>)() -> Boolean.getBoolean("niagara.jxbrowser.heavyweight"));
  /**
   * True unless niagara.jxbrowser.lightweight.accelerated holds something other than true,
   * ignoring case; read only in lightweight mode to add the software rendering switches.
   */
  private static final boolean LIGHTWEIGHT_ACCELERATION = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>)() -> Boolean.valueOf(
          System.getProperty("niagara.jxbrowser.lightweight.accelerated", "true").equalsIgnoreCase("true")));
  /**
   * canUseLocalWbResources reports the inverse of this property.
   */
  private static final boolean DISABLE_LOCAL_WB_RESOURCES = AccessController.doPrivileged(
      (PrivilegedAction<Boolean>)() -> Boolean.getBoolean("niagara.jxbrowser.disableLocalWbResources"));

//////////////////////////////////////////////////////////////
// Interface BIWebBrowserImpl
//////////////////////////////////////////////////////////////

  public boolean preInitialize(Map<String, String> options)
  {
    // Refuses to start inside a station unless the options map holds the string true under
    // forceStationBrowserInit; any other value, or no entry, counts as false.
    if (!options.getOrDefault("forceStationBrowserInit", "").equals(Boolean.TRUE.toString())
        && Sys.isStation())
    {
      return false;
    }

    // A global disable flag or an earlier failure makes every call return false without retrying.
    if (WbServlet.disableJxBrowser || preInitError != null)
    {
      return false;
    }

    try
    {
      // getAndSet lets only the first call configure switches and fill the cache; later calls fall
      // through and just report whether that first attempt succeeded.
      if (!preInit.getAndSet(true))
      {
        List<String> switches = new ArrayList<>();
        if (BWidget.getApplication() != null
            && BWebBrowserOptions.get().getWebDevelopmentTools())
        {
          // Opens Chromium remote debugging on port 9222 when Workbench runs with web development
          // tools enabled; the finish handler and getDebugUrl then read the debugging URL.
          switches.add("--remote-debugging-port=9222");
        }

        if (!HEAVYWEIGHT_MODE && LIGHTWEIGHT_ACCELERATION)
        {
          // Software rendering settings for the lightweight browser
          switches.add("--disable-gpu");
          switches.add("--disable-gpu-compositing");
          switches.add("--enable-begin-frame-scheduling");
          switches.add("--software-rendering-fps=60");
        }
        // The switches are installed before the loop below creates the first browser view.
        BrowserPreferences.setChromiumSwitches(switches.toArray(new String[switches.size()]));

        // Pre-create browsers for the cache
        for(int i = 0; i < Math.max(INITIAL_BROWSER_CACHE_SIZE, 1); i++)
        {
          // With the default size this creates 5 views up front; a failure partway stops the loop
          // and is recorded as preInitError, leaving the views already added in the cache.
          browserCache.add(makeBrowserView());
        }
      }
    }
    catch(Throwable e)
    {
      log.log(Level.SEVERE, "Cannot pre-initialize JxBrowser", e);
      preInitError = e;
    }
    return preInitError == null;
  }

  private void initBrowser()
  {
    // Do not need to re-fetch browser if we are already initialized
    if (jx == null || jxView == null)
    {
      // A cached view is reused when one exists, otherwise a new one is made, so the cache sizes
      // bound only idle views, not views in use; a second call with both fields set does nothing.
      if (!browserCache.isEmpty())
      {
        jxView = browserCache.remove(0);
        jx = jxView.getBrowser();
        if (log.isLoggable(Level.FINE))
        {
          log.fine("JxBrowser from cache");
        }
      }
      else
      {
        jxView = makeBrowserView();
        jx = jxView.getBrowser();
        if (log.isLoggable(Level.FINE))
        {
          log.fine("JxBrowser new");
        }
      }

      // With the debug delay switch on, the remote debugging URL is copied to the clipboard and
      // printed to standard output.
      if (BWebWidget.DEBUG_DELAY)
      {
        String debugUrl = getDebugUrl();
        Clipboard.getDefault().setContents(TransferEnvelope.make(debugUrl));
        System.out.println("debug URL Copied to Clipboard:");
        System.out.println(debugUrl);
      }
      // Handlers are installed only when a view is newly fetched, so they are attached once per
      // engine use and removed again by close.
      initializeBrowserHandlers();
    }
  }

  private synchronized static BrowserView makeBrowserView()
  {
    // Static and synchronized so two threads never choose a data directory or create views at
    // once; the body runs privileged so the engine's file and process calls work under a security
    // manager.
    BrowserView view = AccessController.doPrivileged((PrivilegedAction<BrowserView>)() ->
    {
      // The first call chooses a data directory: it tries the default one, then the default name
      // with 1, 2 and so on appended, until ChromiumProfileLock for this process id reports one
      // not locked; if another process holds the default directory, the second pass uses it with 1
      // appended.
      if(browserContext == null)
      {
        String defaultDataDir = BrowserContext.defaultContext().getDataDir();
        long id = SharedMemoryLibrary.getInstance().getCurrentProcessId();
        browserContext = BrowserContext.defaultContext();
        ChromiumProfileLock lock = null;
        int i = 0;

        while(lock == null || lock.isLocked())
        {
          String dataDir = i == 0 ? defaultDataDir : (defaultDataDir + i);
          browserContext = new BrowserContext(new BrowserContextParams(dataDir));
          lock = new ChromiumProfileLock(browserContext.getDataDir(), browserContext.getIdentifier(), id);
          i++;
        }
      }
      // Views after the first reuse the chosen context; the engine type follows HEAVYWEIGHT_MODE.
      return new BrowserView(
          new Browser(HEAVYWEIGHT_MODE ? BrowserType.HEAVYWEIGHT : BrowserType.LIGHTWEIGHT, browserContext));
    });
    browserInstances.add(view);
    return view;
  }

  private void initializeBrowserHandlers()
  {
    // Enable privileges for listener
    AccessController.doPrivileged((PrivilegedAction<Void>)() ->
    {
      // Adds the HIDDEN flag to the parent's contextMenuEnabled and showProgressIndicator slots
      // while keeping their other flags.
      BWebBrowser browser = getBrowser();
      browser.setFlags(BWebBrowser.contextMenuEnabled,
          browser.getFlags(BWebBrowser.contextMenuEnabled) | Flags.HIDDEN);
      browser.setFlags(BWebBrowser.showProgressIndicator,
          browser.getFlags(BWebBrowser.showProgressIndicator) | Flags.HIDDEN);

      if (WEBBROWSER_CONSOLE)
      {
        consoleListener = event -> BWebBrowser.consoleLog.info(event.toString());
        jx.addConsoleListener(consoleListener);
      }

      ProtocolService protocolService = jx.getContext().getProtocolService();
      // Requests on module and https URLs go to loadModuleResource, which answers module URLs and
      // https URLs under workbench/module from Niagara files and returns null for the rest.
      protocolService.setProtocolHandler("module", BJxWebBrowserImpl::loadModuleResource);
      // Intercept https requests to workbench/module/
      protocolService.setProtocolHandler("https", BJxWebBrowserImpl::loadModuleResource);

      // Maps page dialogs to Workbench dialogs owned by the parent; the four dialog kinds at the
      // end are handed to the engine's stock Swing handler for this view.
      jx.setDialogHandler(new DialogHandler()
      {
        @Override
        public void onAlert(DialogParams dialogParams)
        {
          BDialog.info(browser, dialogParams.getMessage());
        }

        @Override
        public CloseStatus onConfirmation(DialogParams dialogParams)
        {
          return BDialog.confirm(browser, dialogParams.getMessage()) == BDialog.YES
              ? CloseStatus.OK
              : CloseStatus.CANCEL;
        }

        @Override
        public CloseStatus onPrompt(PromptDialogParams promptDialogParams)
        {
          // Shows the prompt with 20 as the final argument; a null text means the user dismissed
          // it, so the prompt text is left untouched and CANCEL returned.
          String text = BDialog.prompt(browser, promptDialogParams.getDefaultPrompt(), promptDialogParams.getMessage(), 20);
          if (text != null)
          {
            promptDialogParams.setPromptText(text);
          }
          return text != null
              ? CloseStatus.OK
              : CloseStatus.CANCEL;
        }

        @Override
        public CloseStatus onFileChooser(FileChooserParams fileChooserParams)
        {
          // Starts as CANCEL so interruption, an unsupported mode or an empty selection all report
          // cancel.
          AtomicReference<CloseStatus> retVal = new AtomicReference<>(CloseStatus.CANCEL);
          FileChooserMode mode = fileChooserParams.getMode();

          if(mode == FileChooserMode.Open || mode == FileChooserMode.OpenMultiple || mode == FileChooserMode.Save)
          {
            try
            {
              // The chooser is shown on the Swing event thread while this callback waits for the
              // result.
              SwingUtilities.invokeAndWait(() ->
              {
                BFileChooser chooser = mode == FileChooserMode.Save
                    ? BFileChooser.makeSave(BJxWebBrowserImpl.this)
                    : BFileChooser.makeOpen(BJxWebBrowserImpl.this);
                // Keeps only non-null ords that resolve to files existing on the local disk;
                // OpenMultiple lets the chooser return several, and if none survive the status
                // stays CANCEL.
                File[] files = Arrays.stream(chooser.show(mode == FileChooserMode.OpenMultiple))
                    .filter(Objects::nonNull)
                    .filter(ord -> !ord.isNull())
                    .map(ord -> (BIFile)ord.get())
                    .map(bfile -> BFileSystem.INSTANCE.pathToLocalFile(bfile.getFilePath()))
                    .filter(File::exists)
                    .toArray(File[]::new);
                if(files.length > 0)
                {
                  fileChooserParams.setSelectedFiles(files);
                  retVal.set(CloseStatus.OK);
                }
              });
            }
            catch(InterruptedException | InvocationTargetException e)
            {
              // assume canceled
            }
          }
          return retVal.get();
        }

        @Override
        public CloseStatus onBeforeUnload(UnloadDialogParams unloadDialogParams)
        {
          return new DefaultDialogHandler(jxView).onBeforeUnload(unloadDialogParams);
        }

        @Override
        public CloseStatus onSelectCertificate(CertificatesDialogParams certificatesDialogParams)
        {
          return new DefaultDialogHandler(jxView).onSelectCertificate(certificatesDialogParams);
        }

        @Override
        public CloseStatus onReloadPostData(ReloadPostDataParams reloadPostDataParams)
        {
          return new DefaultDialogHandler(jxView).onReloadPostData(reloadPostDataParams);
        }

        @Override
        public CloseStatus onColorChooser(ColorChooserParams colorChooserParams)
        {
          return new DefaultDialogHandler(jxView).onColorChooser(colorChooserParams);
        }
      });

      // A page's request for a new window becomes a hyperlink opened in a new Workbench tab,
      // posted to the UI thread; null is returned to the engine.
      jx.setPopupHandler(params ->
      {
        BWidget.invokeLater(() ->
        {
          BWbShell shell = BrowserUtil.findWbShell(BJxWebBrowserImpl.this);
          if (shell != null)
          {
            shell.hyperlink(new HyperlinkInfo(BOrd.make(params.getURL()), BHyperlinkMode.newTab));
          }
        });
        return null;
      });

      // Forwards non-empty status text to the parent on the UI thread; empty or null text is
      // dropped rather than clearing the status.
      statusListener = event ->
      {
        String msg = event.getText();
        if (msg != null && !msg.isEmpty())
        {
          BWidget.invokeLater(() -> browser.fireStatusMsg(BString.make(msg)));
        }
      };

      jx.addStatusListener(statusListener);

      loadListener = new LoadAdapter()
      {
        @Override
        public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event)
        {
          // Only a main-frame navigation to a new document updates the location, so in-page
          // fragment changes and frames are ignored; about:blank shows as an empty location and is
          // never added to history.
          if(event.isMainFrame() && !event.isSameDocument())
          {
            invokeLater(() ->
            {
              String url = event.getURL();
              if(url.equals("about:blank"))
              {
                url = "";
              }
              browser.setLocation(url);
              if (!fromLoad && !url.isEmpty())
              {
                browser.fireAppendHistory(BOrd.make(event.getURL()));
              }
              // Cleared after the first main-frame navigation, so later navigations inside the
              // page are recorded in history.
              fromLoad = false;
            });
          }
        }

        @Override
        public void onFinishLoadingFrame(FinishLoadingEvent event)
        {
          // Subframe completions are ignored so only the page's own load fires loaded.
          if(!event.isMainFrame())
          {
            return;
          }
          try
          {
            // In Workbench with the large font size the page is zoomed one step in from the reset
            // level each time a main frame finishes.
            if(!Sys.isStation() && BGeneralOptions.make().getFontSize() == BFontSize.large)
            {
              jx.zoomReset();
              jx.zoomIn();
            }
            String url = jx.getURL();
            if(url.equals("about:blank"))
            {
              url = "";
            }
            getBrowser().setLocation(url);
            // onLoaded runs before the interop script is injected and before fireLoaded is posted.
            if(onLoaded != null)
            {
              onLoaded.run();
            }

            // The broadcast channel script is injected after each main-frame load; an IOException
            // there is logged, not thrown.
            injectInterop();

            if(BWidget.getApplication() != null
                && BWebBrowserOptions.get().getWebDevelopmentTools())
            {
              String debugUrl = AccessController.doPrivileged(
                      (PrivilegedAction<String>)jx::getRemoteDebuggingURL);
              System.out.println("*** Chromium debug URL: " + debugUrl);
            }

            // The progress bar is cleared before the UI update is posted; relayout and repaint
            // then show the page in place of the bar.
            showProgress = false;
            invokeLater(() ->
            {
              getBrowser().fireLoaded(BBoolean.TRUE);
              relayout();
              repaint();
            });
          }
          catch(Exception e)
          {
            // Any failure still clears the progress bar so the widget does not stay striped.
            showProgress = false;
            BWebBrowser.log.log(Level.WARNING, "Failed to load browser content", e);
          }
        }

        @Override
        public void onFailLoadingFrame(FailLoadingEvent event)
        {
          if(!event.isMainFrame())
          {
            return;
          }
          // Failed main-frame loads report the engine's error text and then loaded as false.
          invokeLater(() ->
          {
            browser.fireError(BString.make(event.getErrorDescription()));
            browser.fireLoaded(BBoolean.FALSE);
          });
        }
      };
      jx.addLoadListener(loadListener);

      // Title changes are applied on the UI thread.
      titleListener = event -> invokeLater(() -> browser.setTitle(event.getTitle()));
      jx.addTitleListener(titleListener);

      renderListener = new RenderAdapter()
      {
        @Override
        public void onRenderGone(RenderEvent event)
        {
          // A dead renderer marks the crash, disposes every idle cached view and offers the user a
          // refresh; the active view's hyperlink cache and modified state are cleared before the
          // optional refresh.
          invokeLater(() ->
          {
            crashDetected.set(true);
            disposeAll();

            String errorMessage = "Web Browser crash detected: " + event;
            log.severe(errorMessage);

            BWbShell shell = BrowserUtil.findWbShell(browser);
            if (shell != null)
            {
              int result = BDialog.open(
                  shell,
                  BDialog.TITLE_ERROR,
                  getLexicon().get("crashMessage"),
                  BDialog.YES_NO,
                  BDialog.ERROR_ICON,
                  new IOException(errorMessage));

              BWbView view = shell.getActiveView();
              if (view != null)
              {
                NHyperlinkInfo.clearCache(view);
                view.clearModified();
              }
              if (result == BDialog.YES)
              {
                shell.getRefreshCommand().invoke();
              }
            }
          });
        }
      };
      jx.addRenderListener(renderListener);

      jx.setDownloadHandler(download ->
      {
        // False means no destination was chosen; the handler returns it when the chooser is
        // cancelled or the wait is interrupted.
        AtomicBoolean retVal = new AtomicBoolean(false);

        try
        {
          SwingUtilities.invokeAndWait(() ->
          {
            // The save chooser proposes the engine's suggested file name and only the first chosen
            // ord is used.
            BFileChooser chooser = BFileChooser.makeSave(this);
            chooser.setDefaultFileName(download.getDestinationFile().getName());
            BOrd[] ords = chooser.show(false);
            if(ords.length > 0)
            {
              BIFile bfile = (BIFile)ords[0].get();
              download.setDestinationFile(BFileSystem.INSTANCE.pathToLocalFile(bfile.getFilePath()));

              retVal.set(true);
            }
          });

        }
        catch(InterruptedException | InvocationTargetException e)
        {
          // assume canceled
        }

        if(retVal.get())
        {
          // Do this separately so that we're not holding up this event handler thread while the progress dlg is open
          SwingUtilities.invokeLater(() ->
          {
            Lexicon lex = Lexicon.make(BJxWebBrowserImpl.class);
            BProgressDialog.open(this,
                lex.get("download"),
                new BProgressDialog.Worker()
                {
                  @Override
                  public void doRun() throws Exception
                  {
                    // The worker polls the download every 20 ms, reporting its percentage and file
                    // name until it completes; cancelling the dialog cancels the download.
                    while(!download.isCompleted())
                    {
                      updateProgress(download.getPercentComplete(), lex.getText("downloading", new Object[] { download.getDestinationFile().getName() }));
                      Thread.sleep(20L);
                    }
                  }

                  @Override
                  public void doCancel() throws Exception
                  {
                    download.cancel();
                  }
                });
          });
        }
        return retVal.get();
      });

      jx.setLoadHandler(new DefaultLoadHandler()
      {
        @Override
        public boolean onLoad(LoadParams params)
        {
          String url = params.getURL();
          if(url.startsWith("module://"))
          {
            BWidget.invokeLater(() ->
            {
              BWbShell shell = BrowserUtil.findWbShell(browser);
              if(shell != null)
              {
                shell.hyperlink(BOrd.make(params.getURL()));
              }
            });
            return true;
          }
          else
          {
            return super.onLoad(params);
          }
        }
      });
      return null;
    });
  }

  @Override
  protected void doInitialize()
  {
    // Ensures the engine exists, then loads content only on the first initialization after
    // construction or after close, so a repeated initialization does not reload.
    initBrowser();
    if(!webEngInit.getAndSet(true))
    {
      load();
    }
  }

  @Override
  protected void removeFromShell()
  {
    // The engine is closed only when the parent asks for close-on-stop; otherwise engine and
    // handlers stay attached.
    if (getBrowser().isCloseOnStop())
    {
      close();
    }
    super.removeFromShell();
  }

  @Override
  public void close()
  {
    AccessController.doPrivileged((PrivilegedAction<Void>)() ->
    {
      // getAndSet makes repeated calls no-ops until load resets the flag.
      if(closed.getAndSet(true))
      {
        return null;
      }
      if (jx == null)
      {
        return null;
      }
      int count = 0;
      // Waits for a running load to end, sleeping 1 s per check and giving up after 6 sleeps, when
      // count reaches 6; skipped after a crash or once the engine is disposed.
      while (!crashDetected.get() && !jx.isDisposed() && jx.isLoading())
      {
        try
        {
          Thread.sleep(1000);
        } catch (InterruptedException ignore)
        {
        }
        if (++count > 5)
        {
          break;
        }
      }
      // When no wait happened, a 200 ms pause still precedes the teardown.
      if (count == 0)
      {
        try
        {
          Thread.sleep(200);
        } catch (InterruptedException ignore)
        {
        }
      }

      detachInterop();

      // Handlers and listeners are detached before the engine is cached, so a reused view starts
      // without this widget's handlers.
      jx.setDialogHandler(null);
      jx.setDownloadHandler(null);
      if(consoleListener != null)
      {
        jx.removeConsoleListener(consoleListener);
        consoleListener = null;
      }
      if(statusListener != null)
      {
        jx.removeStatusListener(statusListener);
        statusListener = null;
      }
      if(loadListener != null)
      {
        jx.removeLoadListener(loadListener);
        loadListener = null;
      }
      if(titleListener != null)
      {
        jx.removeTitleListener(titleListener);
        titleListener = null;
      }
      if(renderListener != null)
      {
        jx.removeRenderListener(renderListener);
        renderListener = null;
      }
      synchronized(scriptContextListeners)
      {
        scriptContextListeners.forEach(jx::removeScriptContextListener);
        scriptContextListeners.clear();
      }
      jx.getContext().getNetworkService().setNetworkDelegate(null);
      jx.setPopupHandler(null);
      // Stops any load before choosing whether to cache or dispose the engine.
      jx.stop();
      // After a crash, or when 10 views by default are already idle, the engine is disposed and
      // dropped from the instance set; otherwise it is navigated to about:blank, waiting for that
      // load to finish, and appended to the cache unless already there.
      if (crashDetected.get() || browserCache.size() >= MAX_BROWSER_CACHE_SIZE)
      {
        browserInstances.remove(jxView);
        jx.dispose();
        if(log.isLoggable(Level.FINE))
        {
          log.fine("JxBrowser disposed");
        }
      }
      else if (!browserCache.contains(jxView))
      {
        Browser.invokeAndWaitFinishLoadingMainFrame(jx, browser -> jx.loadURL("about:blank"));
        browserCache.add(jxView);
        if(log.isLoggable(Level.FINE))
        {
          log.fine("JxBrowser to cache");
        }
      }
      // Fields are cleared so the next initBrowser fetches a view again, and doInitialize loads
      // again because webEngInit is false.
      jx = null;
      jxView = null;
      webEngInit.set(false);
      contentLoaded.set(false);
      return null;
    });
  }

///////////////////////////////////////////////////////////////
// Rendering
///////////////////////////////////////////////////////////////

  @Override
  public void paint(Graphics g)
  {
    // For PDF graphics the first child of the view, when it is a LightWeightWidget, has its frame
    // image copied into a PNG and drawn at the origin; otherwise nothing is drawn.
    if (g instanceof PdfGraphics)
    {
      try
      {
        if (jxView.getComponentCount() > 0)
        {
          Component comp =  jxView.getComponent(0);
          if (comp != null && comp instanceof LightWeightWidget)
          {
            LightWeightWidget lightWeightWidget = (LightWeightWidget) comp;
            Image image = lightWeightWidget.getImage();
            // The buffer takes the widget's size in whole pixels.
            BufferedImage bufferedImage = new BufferedImage((int) getWidth(), (int) getHeight(), BufferedImage.TYPE_4BYTE_ABGR);
            Graphics2D graphics = (Graphics2D) bufferedImage.getGraphics();
            graphics.addRenderingHints(AwtShellManager.highQuality);

            // Account for hi-def screen scaling in the image we give to PDF
            double scale = 1.0 / lightWeightWidget.getDeviceScaleFactor();
            // The frame is scaled down by the device scale factor, so with a factor of 2 the scale
            // is 0.5 and a frame twice the widget size fits the buffer.
            graphics.scale(scale, scale);

            graphics.drawImage(image, 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(bufferedImage, "PNG", out);
            g.drawImage(BImage.make(out.toByteArray()), 0.0, 0.0);
          }
        }
      }
      catch(IOException e)
      {
        log.log(Level.SEVERE, "Cannot render browser to PDF", e);
      }
    }
    else if(showProgress)
    {
      // push and pop bracket the clip and translate so they do not carry into later painting.
      g.push();
      try
      {
        double ww = this.getWidth();
        double wh = this.getHeight();

        g.setBrush(progressWndBg);
        g.fillRect(0.0, 0.0, ww, wh);

        // The bar is half the widget wide and centered: an 800 by 600 widget gives a 400 by 20 bar
        // at offset 200, 290.
        double w = ww / 2.0;
        double h = progressHeight;

        // center dlg
        double xOffset = Math.ceil(ww / 2.0 - w / 2.0);
        double yOffset = Math.ceil(wh / 2.0 - h / 2.0);
        g.clip(xOffset, yOffset, w, h);
        g.translate(xOffset, yOffset);

        g.setBrush(progressBg);
        g.fillRect(0.0, 0.0, w, h);

        g.setBrush(progressFg);
        // Draws diagonal stripes 16 apart, each built from nine parallel lines one unit apart and
        // spanning h horizontally; starting at -(h + 16), here -36, keeps the left edge covered
        // whatever the progressOff shift.
        for(int i = -(int)(h + 16); i < w; i += 16)
        {
          int x = i + progressOff;
          g.strokeLine(x    , h, x + h  , 0);
          g.strokeLine(x + 1, h, x + h+1, 0);
          g.strokeLine(x + 2, h, x + h+2, 0);
          g.strokeLine(x + 3, h, x + h+3, 0);
          g.strokeLine(x + 4, h, x + h+4, 0);
          g.strokeLine(x + 5, h, x + h+5, 0);
          g.strokeLine(x + 6, h, x + h+6, 0);
          g.strokeLine(x + 7, h, x + h+7, 0);
          g.strokeLine(x + 8, h, x + h+8, 0);
        }

        g.setBrush(progressBorder);
        g.strokeRect(0, 0, w - 1, h - 1);
      }
      finally
      {
        g.pop();
      }
    }
    else if (!HEAVYWEIGHT_MODE)
    {
      // In heavyweight mode nothing is painted here.
      super.paint(g);
    }
  }

  /**
   * Do layout with extra resizing support.
   */
  public void doLayout(BWidget[] children)
  {
    // After normal layout the engine's first child widget is forced to the full widget size in
    // whole pixels; a child that is not a Widget raises an exception that is ignored.
    super.doLayout(children);
    BrowserView view = jxView;
    if (view != null && view.getComponentCount() > 0)
    {
      try
      {
        Widget widget = (Widget) view.getComponent(0);
        widget.setBounds(new Rectangle((int) getWidth(), (int) getHeight()));
      }
      catch(Exception ignore)
      {
      }
    }
  }

  public void animate()
  {
    // Each call while the bar shows moves the stripes 4 units and repaints; four calls bring the
    // pattern back to its start.
    if(showProgress)
    {
      progressOff += 4;
      if (progressOff >= 16)
      {
        progressOff = 0;
      }
      repaint();
    }
  }
  
////////////////////////////////////////////////////////////////
// BIWebBrowserImpl
////////////////////////////////////////////////////////////////

  /**
   * Handle drag over.
   */
  public int doDragOver(TransferContext cx)
  {
    // The engine fields are read in a privileged block; a drag is offered to the drop handler only
    // when an engine exists and is not disposed, the drag is a copy and the envelope carries
    // marks, else 0 is returned.
    boolean enabled = AccessController.doPrivileged((PrivilegedAction<Boolean>) () ->
        jx != null && !jx.isDisposed());
    if (enabled && cx.isCopy())
    {
      TransferEnvelope env = cx.getEnvelope();
      if (env.supports(TransferFormat.mark))
      {
        if(dropHandler != null)
        {
          return dropHandler.doDragOver(cx);
        }
      }
    }
    return 0;
  }

  /**
   * Handle drop.
   */
  public CommandArtifact doDrop(TransferContext cx) throws Exception
  {
    // Same gating as doDragOver; null is returned when any condition fails.
    boolean enabled = AccessController.doPrivileged((PrivilegedAction<Boolean>) () ->
        jx != null && !jx.isDisposed());
    if (enabled && cx.isCopy())
    {
      TransferEnvelope env = cx.getEnvelope();
      if (env.supports(TransferFormat.mark))
      {
        if(dropHandler != null)
        {
          return dropHandler.doDrop(cx);
        }
      }
    }
    return null;
  }

  @Override
  public String getScheme()
  {
    // Throws IllegalStateException when BrowserUtil finds no scheme for the active ord.
    BOrd activeOrd = getActiveOrd();
    String scheme = BrowserUtil.getScheme(activeOrd);
    if(scheme != null) return scheme;
    throw new IllegalStateException("Could not determine scheme from activeOrd " + activeOrd);
  }

  private BOrd getActiveOrd() {
    String location = getBrowser().getLocation();
    // The page's location wins when it is a real URL; an empty or about:blank location falls back
    // to the ord taken from the last load context.
    if(!location.equals("about:blank") && !location.isEmpty())
    {
      return BOrd.make(location);
    }
    return BrowserUtil.getActiveOrd(context);
  }

  @Override
  public String getHostname()
  {
    BOrd activeOrd = getActiveOrd();
    String hostname = BrowserUtil.getHostname(activeOrd);
    if(hostname != null) return hostname;
    throw new IllegalStateException("Could not determine hostname from activeOrd " + activeOrd);
  }

  @Override
  public int getPort()
  {
    final BOrd activeOrd = getActiveOrd();
    Integer port = BrowserUtil.getPort(activeOrd);
    if(port != null) return port;
    throw new IllegalStateException("Could not determine port from activeOrd " + activeOrd);
  }

  ////////////////////////////////////////////////////////////////
  // Notifications
  ////////////////////////////////////////////////////////////////

  /**
   * Reload when the ord property changes.
   */
  public void browserChanged(Property prop, Context cx)
  {
    // Only ord changes matter, and only while no explicit content was loaded; the context is kept
    // so getActiveOrd can fall back on it.
    if (prop == BWebBrowser.ord && content == null)  
    {
      context = cx;
      load();
    }
  }

  public void browserReload()
  {
    // Reload is ignored until the engine exists.
    if(jx != null)
    {
      AccessController.doPrivileged((PrivilegedAction<Void>) () ->
      {
        jx.reload();
        return null;
      });
    }
  }

  @Override
  public void setDropHandler(BWebBrowser.IWebBrowserDropHandler handler)
  {
    this.dropHandler = handler;
  }

  @Override
  public IJs executeScript(String script)
  {
    // initBrowser runs first so a script can execute before createContent or doInitialize; the
    // result is wrapped in JxJs.
    initBrowser();
    return AccessController.doPrivileged((PrivilegedAction<IJs>) () ->
        JxJs.make(jx.executeJavaScriptAndReturnValue(script)));
  }

  @Override
  public void executeScriptAsync(String script)
  {
    initBrowser();
    // No value comes back from the page.
    AccessController.doPrivileged((PrivilegedAction<Void>) () ->
    {
      jx.executeJavaScript(script);
      return null;
    });
  }

  @Override
  public boolean canUseLocalWbResources()
  {
    return !DISABLE_LOCAL_WB_RESOURCES;
  }

  ////////////////////////////////////////////////////////////////
  // Implementation
  ////////////////////////////////////////////////////////////////

  /**
   * Load either an ord, file, or html text string content.
   */
  public void load(BObject object, Context cx)
  {
    // A null ord is ignored entirely, leaving the previous content and context in place.
    if (object instanceof BOrd && ((BOrd)object).isNull())
    {
      return;
    }
    
    this.content = object;
    this.context = cx;      

    // Content is stored even without an engine, so the private load called from doInitialize
    // replays it once the engine exists.
    if(jx == null)
    {
      return;
    }

    try
    {
      // Registration callbacks and the broadcast attach run before navigation starts, so their
      // script-context listeners exist for the new page.
      if (onRegisterFunctions != null)
      {
        onRegisterFunctions.run();
      }
      attachInterop();

      if(object instanceof BOrd)
      {
        // An ord is resolved to its target; a file target is read fully into a string and then
        // loaded as HTML text.
        object = ((BOrd)object).get();
      }
      if(object instanceof BIFile)
      {
        BIFile file = (BIFile)object;
        try(InputStreamReader reader = new InputStreamReader(file.getInputStream()))
        {
          object = BString.make(FileUtil.readString(reader));
        }
      }
      // fromLoad is set before navigation so the provisional-loading handler skips the history
      // entry for this load.
      fromLoad = true;
      if (getBrowser().getShowProgressIndicator())
      {
        showProgress = true;
        repaint();
      }
      final Object loadObj = object;
      BWbShell shell = BrowserUtil.findWbShell(this);
      try
      {
        if(shell != null)
        {
          // The shell shows busy only while the load request is issued; exitBusy runs even if it
          // throws.
          shell.enterBusy();
        }
        AccessController.doPrivileged((PrivilegedAction<String>)() ->
        {
          if(loadObj instanceof BHttpObject)
          {
            String uri = ((BHttpObject)loadObj).getUri();
            // An HTTP object is navigated to unless the engine is already loading that same URI,
            // so an identical load in progress is not restarted.
            if(!jx.isLoading() || !uri.equals(jx.getURL()))
            {
              jx.loadURL(uri);
            }
          }
          else if(loadObj instanceof BSpy)
          {
            try
            {
              jx.loadHTML(BrowserUtil.createSpyHtml((BSpy)loadObj, context));
            }
            catch(RuntimeException e)
            {
              // Runtime exceptions pass through as they are and checked ones are wrapped, since a
              // PrivilegedAction cannot throw checked exceptions.
              throw e;
            }
            catch(Exception e)
            {
              throw new RuntimeException(e);
            }
          }
          else
          {
            // Anything else, including text read from a file, is loaded as HTML through its string
            // form.
            jx.loadHTML(loadObj.toString());
          }
          // After a request is issued the widget counts as open again and loaded.
          closed.set(false);
          contentLoaded.set(true);
          return null;
        });
      }
      finally
      {
        if(shell != null)
        {
          shell.exitBusy();
        }
      }
    }
    catch(Exception e)
    {
      // Failures are logged as warnings and not rethrown.
      BWebBrowser.log.log(Level.WARNING, "Failed to load browser content: " + object, e);
    }
  }

  public void setOnLoaded(Runnable onLoaded)
  {
    this.onLoaded = onLoaded;
  }

  public void setOnRegisterFunctions(Runnable onRegisterFunctions)
  {
    this.onRegisterFunctions = onRegisterFunctions;
  }

  public void setUserAgentStyleSheetLocation(String location)
  {
    // Does nothing for Chromium based engine
  }

  public boolean isInitialized()
  {
    // True only after doInitialize ran and a load reached the engine; close resets both.
    return webEngInit.get() && contentLoaded.get();
  }

  public Optional<String> fromJsToString(Object object)
  {
    // Null and JS null give an empty Optional; IJs and other objects use toString; a raw JSValue
    // is wrapped in JxJs first.
    if(object == null)
    {
      return Optional.empty();
    }
    else if(object instanceof IJs)
    {
      return Optional.of(object.toString());
    }
    else if(object instanceof JSValue)
    {
      IJs js = JxJs.make((JSValue)object);
      if(js.isNull()) return Optional.empty();
      return Optional.of(js.toString());
    }
    else
    {
      return Optional.of(object.toString());
    }
  }

  public boolean isCookiePresent(URI cookieDomain, String key, String value)
  {
    initBrowser();
    // The cookie counts as present only when some cookie for the domain has both the exact name
    // and the exact value.
    return AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> jx.getCookieStorage()
            .getAllCookies(cookieDomain.toASCIIString()).stream()
            .anyMatch(cookie -> cookie.getName().equals(key) && cookie.getValue().equals(value)));
  }

  public Optional<String> getCookieValue(URI cookieDomain, String key)
  {
    initBrowser();
    // When several cookies share the name, the first one the storage lists is returned.
    return AccessController.doPrivileged((PrivilegedAction<Optional<String>>) () -> jx.getCookieStorage()
            .getAllCookies(cookieDomain.toASCIIString()).stream()
            .filter(cookie -> cookie.getName().equals(key))
            .map(Cookie::getValue)
            .findFirst());
  }

  public void removeCookie(URI cookieDomain, String key)
  {
    initBrowser();
    AccessController.doPrivileged((PrivilegedAction<Void>) () ->
    {
      CookieStorage storage = jx.getCookieStorage();
      final String uri = cookieDomain.toASCIIString();
      // Only the first cookie with the name is deleted; others with the same name remain.
      storage.getAllCookies(uri)
              .stream()
              .filter(cookie -> cookie.getName().equals(key))
              .findFirst()
              .ifPresent(storage::delete);
      return null;
    });
  }

  @Override
  public void addCookie(URI cookieDomain, String key, String value) throws IOException
  {
    initBrowser();
    final String uri = cookieDomain.toASCIIString();
    AccessController.doPrivileged((PrivilegedAction<Boolean>) () -> jx.getCookieStorage()
            .setSessionCookie(uri, key, value,
                    cookieDomain.getHost().equals("localhost") ? "" : cookieDomain.getHost(),
                    "/",
                    false, true));
  }

  @Override
  public void register(String methodName, Runnable r)
  {
    initBrowser();
    // Each register method adapts its callback to a function of the JS argument array; the casts
    // are unchecked, so the page must pass at least as many arguments as the callback reads, of
    // the expected types.
    registerCallbackInBrowser(methodName, (Object[] args) ->
    {
      r.run();
      return null;
    });
  }

  @Override
  public <T, R> void registerFunction(String methodName, Function<T, R> func)
  {
    initBrowser();
    registerCallbackInBrowser(methodName, args -> func.apply((T)args[0]));
  }

  @Override
  public <T, U> void registerBiConsumer(String methodName, BiConsumer<T, U> func)
  {
    initBrowser();
    registerCallbackInBrowser(methodName, args ->
    {
      func.accept((T)args[0], (U)args[1]);
      return null;
    });
  }

  @Override
  public <T, U, R> void registerBiFunction(String methodName, BiFunction<T, U, R> func)
  {
    initBrowser();
    registerCallbackInBrowser(methodName, args -> func.apply((T)args[0], (U)args[1]));
  }

  @Override
  public <T> void registerConsumer(String methodName, Consumer<T> func)
  {
    initBrowser();
    registerCallbackInBrowser(methodName, args ->
    {
      func.accept((T)args[0]);
      return null;
    });
  }

  @Override
  public <R> void registerSupplier(String methodName, Supplier<R> func)
  {
    initBrowser();
    registerCallbackInBrowser(methodName, args -> func.get());
  }

  @Override
  public void post(Runnable todo)
  {
    synchronized(executorMon)
    {
      if(executorSrv == null)
      {
        // The background thread is created on first post and named JxBackgroundThread; tasks run
        // one at a time in submission order.
        executorSrv = Executors.newSingleThreadScheduledExecutor(r -> new Thread(r, "JxBackgroundThread"));
      }
    }
    executorSrv.submit(todo);
  }

  private void load()
  {
    // Replays content explicitly loaded earlier; otherwise uses the parent's ord.
    BObject o = content != null ? content : getBrowser().getOrd();
    load(o, context);
  }

  private BWebBrowser getBrowser()
  {
    // The parent must be a BWebBrowser; any other parent makes this cast fail.
    return (BWebBrowser)getParent();
  }

  private void attachInterop()
  {
    // All instances share one broadcast channel, attached on each load and detached on close.
    BROADCAST_CHANNEL_INTEROP.attach(this);
  }

  private void detachInterop()
  {
    BROADCAST_CHANNEL_INTEROP.detach(this);
  }

  private void injectInterop()
  {
    try
    {
      BROADCAST_CHANNEL_INTEROP.injectBroadcastJs(this);
    }
    catch(IOException e)
    {
      BJxWebBrowserImpl.log.log(Level.SEVERE, "Injecting Broadcast Interop", e);
    }
  }

  private void registerCallbackInBrowser(String methodName, Function<Object[], Object> func)
  {
    AccessController.doPrivileged((PrivilegedAction<Void>)() ->
    {
      // The callback is set on window each time a script context is created, so it is present
      // again after every navigation, not just on the current page.
      ScriptContextAdapter listener = new ScriptContextAdapter()
      {
        @Override
        public void onScriptContextCreated(ScriptContextEvent event)
        {
          // setting the Java callback method in the browser's window.
          jx.executeJavaScriptAndReturnValue("window")
              .asObject()
              .setProperty(methodName, (JSFunctionCallback)func::apply);
        }
      };
      scriptContextListeners.add(listener);
      jx.addScriptContextListener(listener);
      return null;
    });
  }

  ////////////////////////////////////////////////////////////////
  // Implementation
  ////////////////////////////////////////////////////////////////
  
  private static URLResponse loadModuleResource(URLRequest request)
  {
    // Only GET requests are answered; other methods get null.
    if (!request.getMethod().equalsIgnoreCase("GET"))
    {
      return null;
    }
    String url = request.getURL();
    if (url.startsWith("https://workbench/module/"))
    {
      url = url.replace("https://workbench/module/", "module://");
    }
    URLResponse response = null;
    if (url.startsWith("module://"))
    {
      int queryIndex = url.indexOf("?");
      if (queryIndex > -1)
      {
        url = url.substring(0, queryIndex);
      }
      // The ord is resolved and cast to a file; the response carries the file's MIME type, an
      // Access-Control-Allow-Origin of *, and the whole file read into memory.
      BIFile file = (BIFile)BOrd.make(url).get();
      try
      {
        response = new URLResponse();
        response.getHeaders().setHeader("Content-Type", file.getMimeType());
        response.getHeaders().setHeader("Access-Control-Allow-Origin", "*");
        response.setData(BajaFileUtil.read(file.getStore()));
      }
      catch(IOException e)
      {
        // A read failure is logged and the response built so far is returned.
        log.log(Level.SEVERE, "Intercepting URL request", e);
      }
    }
    return response;
  }

  /**
   * Dispose all browser instances in cache.
   */
  private static void disposeAll()
  {
    // Only idle cached views are disposed; views in use are untouched, and the cache is cleared
    // even if a dispose throws.
    synchronized (browserCache)
    {
      AccessController.doPrivileged((PrivilegedAction<Object>)() ->
      {
        try
        {
          for (BrowserView b : browserCache)
          {
            b.getBrowser().dispose();
          }
        }
        finally
        {
          browserCache.clear();
        }
        return null;
      });
    }
  }

  /**
   * Dispose all cached browser instances and shut down the background executor.
   */
  public static void disposeAllAndShutdown()
  {
    try
    {
      // The executor is shut down and nulled even if disposal fails, so a later post starts a new
      // one.
      disposeAll();
    }
    finally
    {
      synchronized(executorMon)
      {
        if(executorSrv != null)
        {
          ExecutorUtil.shutdown(executorSrv);
          executorSrv = null;
        }
      }
    }
  }
  
//////////////////////////////////////////////////////////////
// Rendering
//////////////////////////////////////////////////////////////

  /**
   * @return JS that determines if fragment can be scrolled into view.
   */
  @Override
  public String getFragmentScrollReadyJs()
  {
    // The script yields a falsy value while the body has zero width or zero height.
    return "return document.body.clientWidth && document.body.clientHeight;";
  }

  private boolean isWebDevMode()
  {
    return BWidget.getApplication() != null
        && BWebBrowserOptions.get().getWebDevelopmentTools();
  }

  @Override
  public String getDebugUrl()
  {
    // Null unless web development tools are on in Workbench and an engine exists.
    if(isWebDevMode() && jx != null)
    {
      return AccessController.doPrivileged((PrivilegedAction<String>)jx::getRemoteDebuggingURL);
    }
    return null;
  }

////////////////////////////////////////////////////////////////
// PDF Export
////////////////////////////////////////////////////////////////

  @Override
  public boolean supportsNativePdfExport()
  {
    return true;
  }

  @Override
  public void exportToNativePdf(PdfOp op)  throws Exception
  {
    // The latch is released by the print job listener when printing ends; the file is created
    // first so its path can go into the print settings.
    CountDownLatch latch = new CountDownLatch(1);
    File dir = new File(Sys.getNiagaraUserHome(), "temp");
    dir.mkdirs();
    // The temporary PDF lives under temp in the Niagara user home and is deleted after copying,
    // with deleteOnExit as a second attempt.
    File file = File.createTempFile("temp", ".pdf", dir);
    file.deleteOnExit();

    jx.setPrintHandler(printJob ->
    {
      PrintSettings settings = printJob.getPrintSettings();

      // Set landscape if this is more of a landscape page
      boolean landscape = op.getWidth() > op.getHeight();
      settings.setLandscape(landscape);

      // Convert from the export page size to a JxBrowser paper size
      int size = Math.round(landscape ? (float) op.getWidth() : (float) op.getHeight());
      // The size is the longer side of the export page, rounded: a 612 by 792 page is portrait,
      // size 792, and prints on NA_LETTER; sizes not listed use PaperSize.DEFAULT.
      if(log.isLoggable(Level.FINE))
      {
        log.fine("Native PDF Export paper size from export: " + size);
      }
      PaperSize paperSize;
      switch(size)
      {
        case 841:
          paperSize = PaperSize.ISO_A4;
          break;
        case 792:
          paperSize = PaperSize.NA_LETTER;
          break;
        case 1008:
          paperSize = PaperSize.NA_LEGAL;
          break;
        case 1190:
          paperSize = PaperSize.ISO_A3;
          break;
        case 1683:
          paperSize = PaperSize.ISO_A2;
          break;
        case 2383:
          paperSize = PaperSize.ISO_A1;
          break;
        default:
          paperSize = PaperSize.DEFAULT;
      }
      if(log.isLoggable(Level.FINE))
      {
        log.fine("Native PDF Export paper: " + paperSize);
      }
      settings.setPaperSize(paperSize);

      settings.setPrintToPDF(true);
      settings.setPDFFilePath(file.getAbsolutePath());
      // Output goes to the temporary PDF file, and CONTINUE lets the print job proceed.
      printJob.addPrintJobListener(event -> latch.countDown());
      return PrintStatus.CONTINUE;
    });
    jx.print();
    try
    {
      // Waits at most 60 seconds; on timeout or interrupt the file is copied in whatever state it
      // is.
      latch.await(60, TimeUnit.SECONDS);
    }
    catch(InterruptedException ignore)
    {
    }

    try(InputStream in = new FileInputStream(file))
    {
      BajaFileUtil.pipe(in, op.getOutputStream());
    }
    finally
    {
      file.delete();
      // The print handler is removed after each export so a later print does not reuse this
      // export's handler.
      jx.setPrintHandler(null);
    }
  }

  @Override
  public void playSound(BOrd sound)
  {
    AudioPlayer.getInstance().play(sound);
  }

  @Override
  public void stopSound(BOrd sound)
  {
    AudioPlayer.getInstance().stop(sound);
  }

  /**
   * Spy to provide JxBrowser info.
   */
  private static class JxBrowserSpy extends Spy implements ISpyDir
  {
    @Override
    public String[] list()
    {
      // Lists no children; the only command is found by name in find.
      return new String[0];
    }

    @Override
    public Spy find(String name)
    {
      if(name.equals("clearAllBrowserCaches"))
      {
        // Garbage collection first lets unreferenced views leave the weak set, then each remaining
        // view's cache storage is cleared.
        System.gc();
        browserInstances.forEach(view -> view.getBrowser().getCacheStorage().clearCache());
        BJxWebBrowserImpl.log.info("Cleared all browser caches");
        return new MessageJxBrowserSpy("Cleared all browser caches");
      }

      return null;
    }

    @Override
    public void write(SpyWriter out) throws Exception
    {
      // Writes the command link, the system properties, the options, the context directories, any
      // pre-initialization error and a row per live view.
      out.w("<h3>JxBrowser</h3>");
      out.w("<h4>Commands</h4>");
      out.w("<div>");
      out.w("<a href='spy:/jxBrowser/clearAllBrowserCaches'>Clear All Browser Caches</a>");
      out.w("</div>");
      out.w("<h4>System Properties</h4>");
      out.startProps();
      out.prop("niagara.jxbrowser.disable", WbServlet.disableJxBrowser);
      out.prop("niagara.jxbrowser.initialCacheSize", BJxWebBrowserImpl.INITIAL_BROWSER_CACHE_SIZE);
      out.prop("niagara.jxbrowser.maxCacheSize", BJxWebBrowserImpl.MAX_BROWSER_CACHE_SIZE);
      out.prop("niagara.jxbrowser.log", JXBROWSER_LOG_LEVEL);
      out.prop("niagara.jxbrowser.heavyweight", HEAVYWEIGHT_MODE);
      out.prop("niagara.jxbrowser.disableLocalWbResources", DISABLE_LOCAL_WB_RESOURCES);
      out.endProps();
      out.w("<h4>Options</h4>");
      out.startProps();
      final boolean webDevMode = BWidget.getApplication() != null
          && BWebBrowserOptions.get().getWebDevelopmentTools();
      out.prop("Web Development Mode", webDevMode ? "Enabled" : "Disabled");
      out.endProps();
      out.w("<h4>Preferences</h4>");
      out.startProps();
      // Before any view exists, the default context's directories are shown.
      BrowserContext context = browserContext != null
          ? browserContext : BrowserContext.defaultContext();
      out.prop("Web Browser Impl", new BWebBrowser().get("impl").getType().toString());
      out.prop("Chromium Dir", AccessController.doPrivileged(
          (PrivilegedAction<String>)BrowserPreferences::getChromiumDir));
      out.prop("Default Accept Language", AccessController.doPrivileged(
          (PrivilegedAction<String>)BrowserPreferences::getDefaultAcceptLanguage));
      out.prop("Cache Dir", context.getCacheDir());
      out.prop("Data Dir", context.getDataDir());
      out.prop("Memory Dir", context.getMemoryDir());
      out.prop("User Agent", AccessController.doPrivileged(
          (PrivilegedAction<String>)BrowserPreferences::getUserAgent));
      out.endProps();
      if(preInitError != null)
      {
        out.w("<h4>Pre-initialization Error</h4>");
        StringWriter strWtr = new StringWriter();
        preInitError.printStackTrace(new PrintWriter(strWtr));
        out.w("<pre><code>").safe(strWtr.toString()).w("</code></pre>");
      }
      out.w("<h4>Browser Instances</h4>");
      out.startTable(true);
      out.w("<tr>")
          .thTitle("URL")
          .thTitle("Loading")
          .thTitle("Disposed")
          .thTitle("In use")
          .thTitle("Debug URL").w("</tr>");
      System.gc(); // Remove orphaned weak references
      browserInstances.forEach(view -> 
      {
        Browser b = view.getBrowser();
        String debugUrl = webDevMode
            ? AccessController.doPrivileged((PrivilegedAction<String>)b::getRemoteDebuggingURL)
            : "-";
        // A null debug URL becomes empty, which in web development mode is replaced by a restart
        // hint.
        debugUrl = Objects.toString(debugUrl, "");
        // The debug URL is only available after a restart with web development tools enabled.
        if(debugUrl.isEmpty() && webDevMode)
        {
          debugUrl = "Restart Workbench for browser debug mode!";
        }
        boolean disposed = b.isDisposed();
        out.w("<tr>");
        out.w("<td align='left' nowrap='true'>").safe(b.getURL()).w("</td>");
        out.w("<td align='left' nowrap='true'>").w(!disposed && b.isLoading() ? "Yes" : "No").w("</td>");
        out.w("<td align='left' nowrap='true'>").w(disposed ? "Yes" : "No").w("</td>");
        // A view sitting in the cache is idle, so In use shows No for it.
        out.w("<td align='left' nowrap='true'>").w(browserCache.contains(view) ? "No" : "Yes").w("</td>");
        out.w("<td align='left' nowrap='true'><input onClick='this.select();' size='125' value='")
           .w(debugUrl).w("'/></td>");
        out.w("</tr>\n");
      });
      out.endTable();
    }
  }

  /**
   * Result page of a spy command: the message in bold above the normal spy page.
   */
  private static final class MessageJxBrowserSpy extends JxBrowserSpy
  {
    private MessageJxBrowserSpy(String message)
    {
      this.message = message;
    }

    @Override
    public void write(SpyWriter out) throws Exception
    {
      out.write("<br/><b>");
      out.write(message);
      out.write("</b><br/><br/>");
      super.write(out);
    }

    private String message;
  }
}
