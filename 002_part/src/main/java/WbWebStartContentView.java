import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jnlp.BasicService;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * This abstract view defines common web start browser UI elements and
 * operations which implementers of browser view plugin components can
 * use to implement webstart support for a particular web browser.
 * <p>
 * This view is used to render one "page" of embedded web content in the
 * client (center) area of the WbWebStartFrame. The web browser user
 * interface (address bar, status bar, and navigation toolbar) are provided
 * by this class and associated Swing UI elements.
 */
abstract class WbWebStartContentView extends JPanel
{
  private static final long serialVersionUID = 423100001L;

  /**
   * Web page content views environment constructor.
   */
  protected WbWebStartContentView(WbWebStartFrame frame)
  {
    super();
    this.frame = frame;
  }

  /**
   * Returns the current URL location retrieved from the browser.
   *
   * @return A URL canonical string, or an empty string if the browser is
   *         showing the default blank location (about:blank)
   */
  protected abstract String getBrowserURL();

  /**
   * Returns true if the browser can navigate back in the page history list.
   * This method can only called from the UI thread.
   *
   * @return True if page history goes back, or false otherwise.
   */
  protected abstract boolean hasBackwardHistory();

  /**
   * Returns true if the browser can navigate forward in the page history list.
   * This method can only called from the UI thread.
   *
   * @return True if page history goes forwards, or false otherwise.
   */
  protected abstract boolean hasForwardHistory();

  /**
   * Load a URL using specific browser commands.
   */
  abstract void loadURL(final URL location);

  /**
   * Execute a snippet of JavaScript in the context of the current browser page.
   */
  public abstract void executeJsOnBrowserThread(String js);

  /**
   * Returns true if the browser is loading a page.
   *
   * This method is intended to be called from the EDT.
   *
   * @return True if the browser is loading a page.
   */
  protected abstract boolean isLoading();

  /**
   * Initialize this view to support a particular instance of a browser.
   *
   * @param startupLocation The starting URL location to load.
   */
  abstract void initView(String startupLocation);

  /**
   * Create and return the container with browser content (typically a DOM browser
   * presentation component).
   */
  protected abstract Container makeBrowserContainer();

  /**
   * Create the main content panel which consists of the address, status and
   * browser parts.
   */
  protected void createSwingComponents()
  {
    setLayout(new BorderLayout());

    createAddressBar();
    createStatusBar();

    shellLayout = new GridBagShellLayout();
    // Runs after both bars exist; the browser container is wrapped by the shell layout so a shell
    // can be added beside it later.
    clientAreaContainer = shellLayout.makeContainer(makeBrowserContainer());

    add(addressBarPanel, BorderLayout.NORTH);
    add(clientAreaContainer, BorderLayout.CENTER);
    add(statusPanel, BorderLayout.SOUTH);

    revalidate();
  }

  /**
   * Create the address bar Swing UI components (back/forward/refresh/etc).
   */
  protected void createAddressBar()
  {
    // address bar controls
    backButton = new JButton(getIconResource("rc/arrowLeft.png"));
    // Back and forward stay disabled until updateAddressAndStatusBars reads the browser history.
    backButton.setEnabled(false);
    backButton.setMargin(new Insets(5, 5, 5, 5));
    forwardButton = new JButton(getIconResource("rc/arrowRight.png"));
    forwardButton.setEnabled(false);
    forwardButton.setMargin(new Insets(5, 5, 5, 5));
    refreshIcon = getIconResource("rc/refresh.png");
    stopIcon = getIconResource("rc/stop.png");
    refreshOrStopButton = new JButton(refreshIcon);
    refreshOrStopButton.setMargin(new Insets(5, 5, 5, 5));
    addressTxtField = new JTextField();

    // add some padding so users know where to click and to center field contents
    // vertically with the other browser controls
    Border txtFieldBorder = new CompoundBorder(addressTxtField.getBorder(),
                                               BorderFactory.createEmptyBorder(3, 3, 3, 3));
    addressTxtField.setBorder(txtFieldBorder);

    addressBarPanel = new JPanel();
    GridBagLayout gridbag = new GridBagLayout();
    addressBarPanel.setLayout(gridbag);

    GridBagConstraints cons = new GridBagConstraints();

    cons.gridx = 0;
    cons.gridy = 0;
    cons.weightx = 0;
    cons.weighty = 0;
    addressBarPanel.add(backButton, cons);

    cons.gridx = 1;
    addressBarPanel.add(forwardButton, cons);

    cons.gridx = 2;
    addressBarPanel.add(Box.createHorizontalStrut(5), cons);

    cons.gridx = 3;
    cons.weightx = 1;
    cons.fill = GridBagConstraints.HORIZONTAL;
    addressBarPanel.add(addressTxtField, cons);

    cons.gridx = 4;
    cons.weightx = 0;
    cons.fill = GridBagConstraints.NONE;
    addressBarPanel.add(Box.createHorizontalStrut(5), cons);

    cons.gridx = 5;
    addressBarPanel.add(refreshOrStopButton, cons);

    //
    // add a bottom border and padding to the address bar panel so the
    // controls do not appear to visually bleed into the client area
    //
    Border panelBorder = new CompoundBorder(BorderFactory.createMatteBorder(0, 0, 2, 0, SystemColor.controlShadow),
                                            BorderFactory.createEmptyBorder(5, 3, 7, 3));
    addressBarPanel.setBorder(panelBorder);
    // Hidden at first; updateAddressAndStatusBars decides when it is visible.
    addressBarPanel.setVisible(false);
  }

  /**
   * Create the status bar Swing UI components.
   */
  protected void createStatusBar()
  {
    statusLabel = new JLabel("", SwingConstants.LEADING);

    // Use this font metrics calc to force the status bar to keep the height
    // of one line of text via the vertical strut widget added below, so the
    // bar is not vertically resized according to the size of the label text.
    //
    FontMetrics fm = statusLabel.getFontMetrics(statusLabel.getFont());

    // create status bar panel
    statusPanel = new JPanel();
    statusPanel.setLayout(new BoxLayout(statusPanel, BoxLayout.LINE_AXIS));
    statusPanel.add(statusLabel, BorderLayout.LINE_START);
    // components added starting from the left side, so the strut is added
    // after the status label
    statusPanel.add(Box.createVerticalStrut(fm.getMaxAscent() + fm.getMaxDescent()));

    Border panelBorder = new CompoundBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, SystemColor.controlShadow),
                                            BorderFactory.createEmptyBorder(3, 5, 3, 5));
    statusPanel.setBorder(panelBorder);
  }

  /**
   * Convenience method to return a resource as an image icon.
   *
   * @param resource Path to image resource.
   * @return The image resource (to be used as an Icon or ImageIcon).
   */
  protected ImageIcon getIconResource(String resource)
  {
    // getClass() is the concrete subclass, so a relative path like "rc/refresh.png" resolves
    // against that subclass's package.
    return new ImageIcon(getClass().getResource(resource));
  }

  /**
   * Hook onto address bar UI components and react to user input (displaying
   * pages, traversing history, and stop loading) after the Swing UI has been
   * built.
   */
  protected abstract void configureSwingEvents();

  /**
   * Close the views parent frame and unload the browser applet
   */
  abstract void closeViewAndFrame();

  /**
   * Attempt to stop the WB_SHELL / WebStartShellPanel / applet. A loaded shell
   * should be shut down if the current page script is unloaded OR if a new
   * page is being loaded (perhaps the new page does not have a /wb_shell) or
   * if the new page does not have the same shell id.
   */
  protected void tryStopLoadedApplet()
  {
    expectEventDispatchThread();

    try
    {
      if (applet != null)
      {
        if (applet.panel != null)
        {
          // The panel is stopped before it is removed from the layout. If either step throws,
          // applet is not cleared.
          applet.panel.stop();
          shellLayout.removeShell(applet.panel);
        }
        // Cleared even when no panel was ever created.
        applet = null;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Remove event listeners and associations from UI components.
   */
  protected void unconfigureSwingEvents()
  {
    expectEventDispatchThread();

    // Listeners never set stay null and are skipped. The fields are not cleared afterwards, so a
    // second call only repeats removals that are already done.
    if (backBtnListener != null)
    {
      backButton.removeActionListener(backBtnListener);
    }
    if (forwardBtnListener != null)
    {
      forwardButton.removeActionListener(forwardBtnListener);
    }
    if (refreshBtnListener != null)
    {
      refreshOrStopButton.removeActionListener(refreshBtnListener);
    }
    if (addressTxtListener != null)
    {
      addressTxtField.removeActionListener(addressTxtListener);
    }
  }

  /**
   * Post a runnable task to the JVMs event dispatch thread.
   *
   * @param task Task to execute on the EDT.
   */
  protected abstract void postToEdt(Runnable task);

  /**
   * Called when a new page title string is obtained from the current page which
   * is displayed by this view.
   *
   * @param newTitle The new title string.
   */
  protected void onTitleTextChanged(String newTitle)
  {
    // A null title is shown as an empty one.
    String titleText = newTitle != null ? newTitle : "";

    // a blank page is titled "about:blank", which is shown as an empty title
    if ("about:blank".equals(titleText)) titleText = "";

    // update title (displayed in OS window title)
    title = titleText;
    dbg("title text changed -> " + titleText);
    postToEdt(() -> frame.updateTitle(WbWebStartContentView.this));
  }

  /**
   * Called when a new status string is obtained from the current page which
   * is displayed by this view.
   *
   * @param newStatus The new status string.
   */
  protected void onStatusTextChanged(String newStatus)
  {
    updateStatusText(newStatus);
  }

  /**
   * Update the status label widget with the given string.
   */
  void updateStatusText(String newStatus)
  {
    postToEdt(() -> statusLabel.setText(newStatus));
  }

  /**
   * Called when the location for the current page is changed.
   *
   * @param newLocation The new location string.
   */
  protected void onLocationChanged(String newLocation)
  {
    dbg("page location changed -> " + newLocation);
    // Blank locations are ignored, so the address field keeps the last real URL.
    if (!isEmptyLocation(newLocation))
    {
      prevLocation = currentLocation;
      currentLocation = newLocation;

      postToEdt(() -> {
        try
        {
          // If the location is not a valid URL, neither the field nor the bars are updated.
          setAddressTextField(new URL(newLocation));
          updateAddressAndStatusBars();
        }
        catch (MalformedURLException e)
        {
          e.printStackTrace();
        }
      });
    }
  }

  /**
   * Return true if the given location indicates the browser is showing
   * the default blank or empty location.
   */
  protected boolean isEmptyLocation(String location)
  {
    return location == null || location.isEmpty() || "about:blank".equals(location);
  }

  /**
   * Update the address text field contents with the provided URL.
   */
  protected void setAddressTextField(URL url)
  {
    expectEventDispatchThread();

    addressTxtField.setText(url.toExternalForm());
  }

  /**
   * Called when the page state changes. Updates any browser UI elements
   * to reflect the new state.
   */
  protected void updateSwingUIOnPageStateChange()
  {
    expectEventDispatchThread();

    if (isLoading())
    {
      refreshOrStopButton.setIcon(stopIcon);
    }
    else
    {
      refreshOrStopButton.setIcon(refreshIcon);
    }
  }

  /**
   * Update the navigation buttons and the address bar and status bar
   * visibility states. If the browser reports an empty location, the
   * last known current location is used instead.
   */
  protected void updateAddressAndStatusBars()
  {
    expectEventDispatchThread();

    String loadedLocation = getBrowserURL();

    // On null, history buttons are left as they are, and the address bar is shown because null
    // counts as an empty location.
    if (loadedLocation != null)
    {

      boolean backAvailable = hasBackwardHistory();
      boolean forwardAvailable = hasForwardHistory();
      if (loadedLocation.isEmpty())
      {
        // Falls back to the last reported location. If that is also null, the address bar is
        // shown.
        loadedLocation = currentLocation;
      }
      backButton.setEnabled(backAvailable);
      forwardButton.setEnabled(forwardAvailable);

      // The icon is reset to refresh whatever isLoading() reports.
      refreshOrStopButton.setIcon(refreshIcon);
    }

    addressBarPanel.setVisible(showAddressBar(loadedLocation));
    statusPanel.setVisible(showStatusBar());
  }

  /**
   * Determine whether the status bar should be visible. This applies the
   * status bar decoration features that come from the active Workbench profile
   * if not over-ridden by a popup page.
   */
  protected boolean showStatusBar()
  {
    // A popup setting other than DEFAULT wins. Otherwise the status bar is shown unless the
    // profile says HIDE.
    if (popupFeatures.statusBarState != ViewFeatureState.DEFAULT)
    {
      return popupFeatures.statusBarState != ViewFeatureState.HIDE;
    }
    return profileFeatures.statusBarState != ViewFeatureState.HIDE;
  }

  /**
   * Determine whether the address bar should be visible.
   */
  protected boolean showAddressBar(String location)
  {
    // always show the address bar on a blank "new page" since the user
    // should be able to browse from a new page using the address bar
    if (isEmptyLocation(location))
    {
      return true;
    }

    // Order of precedence: popup setting, then profile setting, then login pages, then Workbench
    // profile; anything else shows the bar.
    if (popupFeatures.addressBarState != ViewFeatureState.DEFAULT)
    {
      return popupFeatures.addressBarState == ViewFeatureState.SHOW;
    }
    if (profileFeatures.addressBarState != ViewFeatureState.DEFAULT)
    {
      return profileFeatures.addressBarState == ViewFeatureState.SHOW;
    }

    try
    {
      // A location that is not a valid URL skips this check and falls through to the remaining
      // rules.
      if (isLoginOrLogoutPage(new URL(location)))
      {
        return false;
      }
    }
    catch (MalformedURLException ignored) { }

    // if the current page has a Workbench profile, switch to applet-window mode
    // which is "decoration-less" like a browser plugin applet
    if (applet != null && applet.userHasWorkbenchProfile())
    {
      return false;
    }

    return true;
  }


  /**
   * If the currently loaded page is a login/logout page which does not match
   * the web start code base URL, show the jnlp download link on that page.
   */
  protected void checkLoginJnlpLink()
  {
    try
    {
      // An empty browser URL (blank page) throws here and is caught below, so nothing is shown.
      URL location = new URL(getBrowserURL());

      if (isLoginOrLogoutPage(location) &&
            !WbWebStartApp.instance().matchesCodeBaseURL(location))
      {
        // Removing the hidden class shows the jnlp download link, and only on login pages outside
        // the web start code base.
        executeJsOnBrowserThread("var e = document.getElementById('webStartLogin');" +
                                   "if (e) { e.className = e.className.replace('webStartJnlpDownloadHidden', ''); }");
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Create the Wb shell panel for the browser applet instance once the
   * dependencies are downloaded.
   *
   * This method must be called on the EDT.
   *
   * @param appletToLoad The browser applet parameters and other user
   *                     profile information determined after the page load
   *                     was successful and completed.
   */
  protected void createWbShell(final AppletInstance appletToLoad)
  {
    JnlpDownloadListener progress = new JnlpDownloadListener()
    {
      @Override
      protected void update()
      {
        frame.repaint();
      }
    };

    Runnable createShell = () -> {
      // Remove loading indicator and add the shell Swing UI controls
      // to this view
      frame.removeProgressIndicator();
      try
      {
        dbg("adding shell panel and starting shell...");

        // applet is set before the panel is made, so if make() or init() throws, applet stays set
        // with a null panel.
        applet = appletToLoad;

        WebStartShellPanel shellPanel = WebStartShellPanel.make(this, applet.params, applet.width, applet.height);
        shellPanel.init();
        applet.panel = shellPanel;

        if (!applet.userHasWorkbenchProfile())
        {
          // Orientation must be set before addShell for it to apply to this shell.
          shellLayout.setShellOrientationBottom();
        }
        shellLayout.addShell(shellPanel);

        if (applet.userHasWorkbenchProfile())
        {
          // explicitly clear the title name if showing a Workbench Wb shell
          title = "";
          frame.updateTitle(this);
        }

        shellPanel.makeWbShellAsync();
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

    };

    // The indicator is added before the download starts, so progress updates have something to
    // repaint.
    frame.addProgressIndicator(new ProgressIndicator(progress));

    WbWebStartApp app = WbWebStartApp.instance();
    app.ensureDependenciesDownloaded(progress,
                                     () -> postToEdt(createShell));
  }

  /**
   * Called after Wb shell has been created. If the user has a Workbench
   * profile, it may not be known until after the shell is created whether
   * or not the address and status bars should be shown, so their
   * visibility is updated here on the EDT.
   */
  void shellStarted()
  {
    // Requires applet and its panel to be set, as createWbShell does before starting the shell.
    if (applet.userHasWorkbenchProfile())
    {
      // The shell profile is read on the calling thread; only the resulting flags are handed to
      // the EDT.
      boolean useAddressBar = applet.panel.shellProfileHasAddressBar();
      boolean useStatusBar = applet.panel.shellProfileHasStatusBar();

      postToEdt(() -> {
        // Profile states become SHOW or HIDE here, never DEFAULT. As a result, the login-page and
        // Workbench-profile checks in showAddressBar no longer apply.
        profileFeatures.addressBarState = useAddressBar ? ViewFeatureState.SHOW
                                                        : ViewFeatureState.HIDE;
        profileFeatures.statusBarState = useStatusBar ? ViewFeatureState.SHOW
                                                      : ViewFeatureState.HIDE;
        updateAddressAndStatusBars();
      });
    }
    else
    {
      // not a wb user, start watching the applet dom of the page
      executeJsOnBrowserThread("if (window.niagaraWebstart && window.niagaraWebstart.hxUtil) { " +
                                 " window.niagaraWebstart.hxUtil.startWatchingAppletDom(250); " +
                                 " document.body.style.overflow = 'hidden';" +
                                 "}");
    }
  }

  /**
   * After the current browser page has finished loading the session history and
   * page DOM can be examined to determine if the page contains a Workbench or
   * is otherwise part of the application. This will setup the view to start a
   * Workbench shell if the page is determined to be part of an application.
   */
  protected void pageLoaded()
  {
    // if the page loaded is just blank, no other inspection or changes
    // need to occur
    if (!isEmptyLocation(getBrowserURL()))
    {
      // load our helper js functions
      loadViewSupportJs();

      // if on a login or logout page, ensure the link to download the
      // webstart jnlp is shown
      checkLoginJnlpLink();

      // Reset before inspecting the page so that bar directives from the previous page do not
      // carry over to this one.
      profileFeatures.addressBarState = ViewFeatureState.DEFAULT;
      profileFeatures.statusBarState = ViewFeatureState.DEFAULT;

      // analyze the loaded page for /wb_shell navigation applet and/or
      // meta elements indicating which Wb Swing shell decorators should be shown
      inspectLoadedPage();

      final AppletInstance appletToLoad = findAppletToLoad();

      // The applet is found on the calling thread; Swing changes are posted to the EDT with that
      // result.
      postToEdt(() -> updateSwingComponentsAfterPageLoad(appletToLoad));
    }
  }

  /**
   * Inject and load the contents of the view support js utility library.
   */
  protected abstract void loadViewSupportJs();

  /**
   * Perform any other page DOM inspection.
   */
  protected abstract void inspectLoadedPage();

  /**
   * Returns the AppletInstance that should be initialized after the current
   * page is determined to be loaded successfully.
   */
  protected abstract AppletInstance findAppletToLoad();

  /**
   * Called after page load completed, so that any components which must
   * be created/modified on the AWT UI thread can be updated.
   */
  protected void updateSwingComponentsAfterPageLoad(AppletInstance appletToLoad)
  {
    expectEventDispatchThread();

    if (appletToLoad != null)
    {
      createWbShell(appletToLoad);

      // For Workbench profile users the bars are updated later in shellStarted, once the shell
      // profile is known.
      if (!appletToLoad.userHasWorkbenchProfile())
      {
        updateAddressAndStatusBars();
      }
    }
    else
    {
      updateAddressAndStatusBars();
    }
  }

  /**
   * Examine meta elements in the currently loaded document and
   * handle any of the built in directives which will modify this view's
   * GUI behavior.
   */
  protected void handleMetaElement(String metaName, String metaContent)
  {
    try
    {
      if (metaName != null)
      {
        if (HAS_ADDRESS_BAR_META_TAG.equals(metaName))
        {
          // Boolean.valueOf is true only for "true" in any case. A present tag with any other
          // content, or none, hides the bar.
          profileFeatures.addressBarState = Boolean.valueOf(metaContent) ? ViewFeatureState.SHOW
                                                                         : ViewFeatureState.HIDE;
        }
        else if (HAS_STATUS_BAR_META_TAG.equals(metaName))
        {
          profileFeatures.statusBarState = Boolean.valueOf(metaContent) ? ViewFeatureState.SHOW
                                                                        : ViewFeatureState.HIDE;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Return the current page location string obtained from the embedded
   * browser component.
   */
  public URL getPageLocation()
  {
    // Returns null for a blank page or any location that is not a valid URL.
    return toURL(getBrowserURL(), null);
  }

  /**
   * Standard safe construction for a URL.
   */
  protected static URL toURL(final String str, URL context)
  {
    try
    {
      // A relative str is resolved against context when one is given.
      return (context != null ? new URL(context, str) : new URL(str));
    }
    catch (MalformedURLException exception)
    {
      return null;
    }
  }

  /**
   * Return true if the given target is pointing to this view.
   */
  protected static boolean targetIsOwnView(String target)
  {
    // A null or empty target counts as this view. Any other name, including "_blank", goes to
    // frame.openInTarget.
    if (target == null || target.length() == 0)
    {
      return true;
    }
    return ("_self".equals(target) ||
              "_parent".equals(target) ||
              "_top".equals(target));
  }

  /**
   * Load the given URL in the given target page frame.
   *
   * @param url    The URL location to load.
   * @param target The target window (frame id) in which to load the location.
   */
  public void showDocument(URL url, String target)
  {
    dbg("Showing document -> " + url + ", in target = \"" + target + "\"");

    // The view query check runs before the jnlp and target checks, so an external-browser request
    // is honoured whatever the target is.
    if (tryHandleBrowserViewQuery(url))
    {
      return;
    }
    if (isWebStartJnlpURL(url))
    {
      /*
       * The user clicked on a webstart jnlp link, e.g.:
       *  /webstart/wbwebstart.jnlp?join=true&next=/ord/station:|bql:select?orderBy=displayName&view=home
       * Launch a separate javaws process for the jnlp URL.
       */
      openWebStartProcess(url);
    }
    else if (targetIsOwnView(target))
    {
      loadURL(url);
    }
    else
    {
      // open other targets in a new window
      frame.openInTarget(url, target);
    }
  }

  private boolean isWebStartJnlpURL(URL url)
  {
    // getFile includes the query, so "/webstart/wbwebstart.jnlp?join=true" also matches this
    // prefix.
    String file = url.getFile();
    return file != null && file.startsWith(WEB_START_JNLP_FILE);
  }

  private boolean tryHandleBrowserViewQuery(URL url)
  {
    boolean ordInQuery = false;
    boolean httpOrd = false;
    String ord = null;

    // find ords either in the URL file (/ord/...), in the URL query (/ord?...)
    // or anywhere in the URL (containing |view:), like the following:
    //   https://example.com/ord/ord:base64encordpath|bql:select|view:home
    // or:
    //   https://example.com/ord?base64:bGljZW5zZWVzFA==|view:home?browser=true;appletReload=true
    //                                                    ^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^
    // if the view query requests an external browser, the browser query
    // parameters are stripped off the ord and the view is opened in an
    // external browser, keeping any other custom query parameters
    try
    {
      // if the URL path is /ord, the ord is in the url query,
      // otherwise check for /ord/path
      if (url.getPath().equals("/ord") && url.getQuery() != null)
      {
        // The query is decoded before matching, so an encoded '|' or '?' in it still counts for
        // the view query pattern.
        ord = URLDecoder.decode(url.getQuery(), "UTF-8");
        ordInQuery = true;
      }
      else if (url.getFile().startsWith("/ord/"))
      {
        ord = URLDecoder.decode(url.getFile().substring("/ord/".length()), "UTF-8");
      }
      else
      {
        // This fallback checks the raw external form, so only a literal, unencoded "|view:" is
        // found here.
        String str = url.toExternalForm();
        if (str.contains("|view:"))
        {
          ord = str;
          httpOrd = true;
        }
      }

      if (ord == null)
      {
        return false;
      }

      // is this an ord with a view query
      Matcher queryMatcher = viewQueryPattern.matcher(ord);
      if (!queryMatcher.find())
      {
        return false;
      }

      dbg("found view query in URL at position: " + queryMatcher.start(1));

      boolean useExternalBrowser = false;

      // remove the view query (starting with |view:...) from the ord
      String updatedOrd = ord.substring(0, queryMatcher.start(1));

      // rebuild the query without the external browser params
      String viewQuery = queryMatcher.group(3);
      StringBuilder sb = new StringBuilder();

      Matcher paramsMatcher = viewQueryParamsPattern.matcher(viewQuery);
      while (paramsMatcher.find())
      {
        String key = paramsMatcher.group(1);
        String val = paramsMatcher.group(2);

        // Either flag set to "true" (in any case) switches to the external browser and is dropped
        // from the query. "browser=false" is not a flag match, so it is kept as an ordinary
        // parameter.
        if ((RELOAD_APPLET_VIEW_QUERY.equals(key) || BROWSER_VIEW_QUERY.equals(key)) && "true".equalsIgnoreCase(val))
        {
          dbg("found external browser view query param.");
          useExternalBrowser = true;
        }
        else
        {
          if (sb.length() > 0)
          {
            sb.append(';');
          }
          sb.append(key).append('=').append(val);
        }
      }

      // Without an external-browser flag the view query is left alone and the URL is loaded
      // normally by the caller.
      if (!useExternalBrowser) return false;

      try
      {
        // if the view query param group is not empty, or there are other query (custom) params
        if (!queryMatcher.group(2).isEmpty() || sb.length() > 0)
        {
          updatedOrd = updatedOrd + "|view:" + queryMatcher.group(2);

          if (sb.length() > 0)
          {
            updatedOrd += "?" + sb.toString();
          }
        }

        if (httpOrd)
        {
          // In this case updatedOrd is the full external form, so resolving it against url gives
          // that absolute URL unchanged.
          url = new URL(url, updatedOrd);
        }
        else
        {
          // The ord was decoded above, so it is encoded again as a whole before being put back
          // under the same prefix. Example: "station:|slot:/a|view:home?x=1" is sent as "/ord?"
          // plus its encoded form.
          url = new URL(url, (ordInQuery ? "/ord?" : "/ord/") + URLEncoder.encode(updatedOrd, "UTF-8"));
        }
        dbg("opening external browser for : " + url.toExternalForm());
        // Returns true even when BasicService cannot open a browser, so in that case the page is
        // not loaded in this view either.
        openExternalBrowser(url);
        return true;
      }
      catch (MalformedURLException urlError)
      {
        System.err.println("ERROR: could not recreate URL to open in browser: " + urlError.getMessage());
        urlError.printStackTrace();
        return false;
      }
    }
    catch (UnsupportedEncodingException ignore)
    {
      return false;
    }
  }

  /**
   * Launch external Web Start process to display the given jnlp.
   */
  private void openWebStartProcess(URL url)
  {
    try
    {
      dbg("starting javaws for jnlp: " + url.toExternalForm());
      List<String> command = new ArrayList<>();
      command.add("javaws");
      // javaws gets "-verbose" only in debug mode. The process is started without waiting for it.
      if (debug)
      {
        command.add("-verbose");
      }
      command.add(url.toExternalForm());
      ProcessBuilder builder = new ProcessBuilder(command);
      builder.start();
    }
    catch (Exception ex)
    {
      WbWebStartApp.instance().log("Failed to launch new Web Start process instance.", ex);
    }
  }

  /**
   * Uses JNLP javax.jnlp.BasicService to ask OS to open provided URL in default browser.
   */
  private void openExternalBrowser(URL url)
  {
    BasicService basicService = WbWebStartApp.getJnlpBasicService();
    if (basicService.isWebBrowserSupported())
    {
      basicService.showDocument(url);
    }
    else
    {
      System.err.println("ERROR: BasicService does not support the web browser on this platform.");
    }
  }

  /**
   * Notify the loaded shell panel of a history pop to the given ord, then
   * update the address and status bars.
   *
   * @param ord The ord the shell panel should show.
   */
  protected void popHistory(String ord)
  {
    // tell the workbench to render the view for the given ord
    if (applet != null && applet.panel != null)
    {
      applet.panel.onPopState(ord);
    }

    // onPopState runs on the calling thread; only the bar update is moved to the EDT.
    postToEdt(this::updateAddressAndStatusBars);
  }

  /**
   * Holds applet/shell parameters so if loading or login fail, the
   * applet can be restarted at the current page location. Does not
   * indicate the current load status (the Wb shell panel may be
   * null if this container is sitting in an error state).
   */
  protected static class AppletInstance
  {
    protected AppletInstance(String id, String width, String height, HashMap<String, String> params)
    {
      this.id = id;
      this.width = width;
      this.height = height;
      this.params = params;
    }

    public boolean userHasWorkbenchProfile()
    {
      String key = "webstart_user_wb_profile";
      return params.containsKey(key) && "true".equals(params.get(key));
    }

    /**
     * Parameters in DOM for the applet.
     */
    HashMap<String, String> params;
    String id;
    String width;
    String height;

    /**
     * The Wb shell panel created for this applet instance.
     */
    WebStartShellPanel panel;
  }

  /**
   * Display a message with the given details in the browser view element.
   * This generic error page is loaded when a page fails to load.
   */
  protected void displayPageLoadFailureMessage(String msg)
  {
    //noinspection HtmlUnknownTarget
    String page = "<html><head>" +
                    "<link href=\"" + getErrorPageCssHref() + "\" type=\"text/css\" rel=\"stylesheet\">" +
                    "</head><body><img src=\"" + getErrorIconHref() + "\">";

    if (currentLocation != null)
    {
      // currentLocation is the last non-blank location reported, which is not necessarily the page
      // that failed.
      page += "<div class=\"errorURL\">" + escapeHtml(currentLocation) + "</div>";
    }

    page += "<div class=\"errorMsg\">" + escapeHtml(msg) + "</div>" +
              "</body></html>";

    browserLoadHtmlString(page);
  }

  /**
   * Encode the given text for display as HTML element content.
   */
  private static String escapeHtml(String text)
  {
    if (text == null)
    {
      // A null message is shown as the literal text "null" rather than failing the error page.
      return "null";
    }
    StringBuilder sb = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++)
    {
      char c = text.charAt(i);
      switch (c)
      {
        // Both kinds of quote are escaped as well as '&', '<' and '>', so the text is also safe
        // inside an attribute value.
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * Returns the href link for a browser-specific error page CSS file
   */
  protected abstract String getErrorPageCssHref();

  /**
   * Returns the href link for an icon that should be displayed on error pages
   */
  protected abstract String getErrorIconHref();

  /**
   * Load an HTML fragment into the embedded browser
   */
  protected abstract void browserLoadHtmlString(String html);

  /// Class Variables
  protected static boolean debug = false;
  protected static final String HAS_ADDRESS_BAR_META_TAG = "niagara-webstart-has-address-bar";
  protected static final String HAS_STATUS_BAR_META_TAG = "niagara-webstart-has-status-bar";
  private static final String WEB_START_JNLP_FILE = "/webstart/wbwebstart.jnlp";
  /**
   * View query parameter which, when "true", opens the view in an external browser.
   */
  private static final String RELOAD_APPLET_VIEW_QUERY = "appletReload";
  /**
   * View query parameter which, when "true", opens the view in an external browser.
   */
  private static final String BROWSER_VIEW_QUERY = "browser";

  /// Instance Variables
  protected WbWebStartFrame frame;
  protected Container clientAreaContainer;
  protected ShellLayout shellLayout;
  protected JPanel addressBarPanel;
  protected JButton backButton;
  protected JButton forwardButton;
  protected JButton refreshOrStopButton;
  protected JTextField addressTxtField;
  protected JPanel statusPanel;
  protected JLabel statusLabel;
  protected ImageIcon stopIcon;
  protected ImageIcon refreshIcon;

  static void setDebug(boolean debug)
  {
    WbWebStartContentView.debug = debug;
  }

  protected void dbg(String message)
  {
    if (debug)
    {
      System.out.println(message);
    }
  }

  protected void expectEventDispatchThread()
  {
    // The thread check runs only in debug mode and only logs a stack trace; it never stops the
    // call.
    if (debug && !SwingUtilities.isEventDispatchThread())
    {
      dbg("WARNING: not on event dispatch thread.");
      new Exception().printStackTrace();
    }
  }

  protected boolean isLoginOrLogoutPage(URL loadedUrl)
  {
    String path = loadedUrl.getPath();
    // Exact path match only: "/login/" or "/login.html" are not treated as login pages.
    return "/login".equals(path) || "/logout".equals(path) || "/prelogin".equals(path);
  }

  String getTitle()
  {
    return title;
  }

  WbWebStartFrame getFrame()
  {
    return frame;
  }

  protected String readViewSupportJs()
    throws IOException
  {
    ClassLoader cl = getClass().getClassLoader();
    // Looked up from the class loader root, not relative to the package.
    InputStream in = cl.getResourceAsStream("webstart.built.min.js");
    StringBuilder js = new StringBuilder();
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(in)))
    {
      String line;
      while ((line = reader.readLine()) != null)
      {
        // readLine strips line breaks and lines are joined with nothing between them. The resource
        // must therefore stay valid when its line breaks are removed.
        js.append(line);
      }
    }
    return js.toString();
  }

  protected static String getDefaultDownloadFileName(URL url)
  {
    String file = url.getFile();
    if (file == null)
    {
      // A null file is rejected up front, because cleanDownloadFileName would fail on it.
      throw new IllegalArgumentException();
    }
    // getFile includes the query, so for "/ord?..." URLs the name is taken from the query.
    if (file.startsWith("/ord?") && url.getQuery() != null)
    {
      file = url.getQuery();
    }
    try
    {
      // Decoding runs after the query is chosen, so encoded slashes and '|' are seen by
      // cleanDownloadFileName.
      file = URLDecoder.decode(file, "UTF-8");
    }
    catch (UnsupportedEncodingException ignore)
    {
    }
    file = cleanDownloadFileName(file);

    return file;
  }

  protected static String cleanDownloadFileName(String name)
  {
    int pos = name.lastIndexOf('/');
    // Keeps only the part after the last '/', unless the name ends in '/'. Example:
    // "a/report.pdf|view:x" becomes "report.pdf|view:x" before the view is stripped below.
    if (pos > -1 && name.length() > (pos + 1))
    {
      name = name.substring(pos + 1);
    }
    //
    // clean up file header from ord "file:!^^~ with optional ^^ escaping"
    //
    name = name.replaceFirst("^file(:|-)(!|\\^\\^|\\^|~)", "");
    pos = name.indexOf("|view:");
    if (pos > -1)
    {
      name = name.substring(0, pos);
    }
    return name;
  }

  /// Inner Classes

  protected enum ViewFeatureState
  {
    /**
     * Default (no state specified) identifies features which were not set
     * explicitly by a user profile or meta tag.
     */
    DEFAULT,
    SHOW,
    HIDE
  }

  protected static class ViewFeatures
  {
    ViewFeatureState addressBarState = ViewFeatureState.DEFAULT;
    ViewFeatureState statusBarState = ViewFeatureState.DEFAULT;
  }

  /**
   * These fields are written from the browser thread and read on the EDT. Popup features override
   * profile features in both show checks.
   */
  protected volatile ViewFeatures profileFeatures = new ViewFeatures();
  protected volatile ViewFeatures popupFeatures = new ViewFeatures();
  protected volatile AppletInstance applet;
  protected volatile String currentLocation;
  protected volatile String prevLocation;  // not yet used
  protected volatile String title;
  protected ActionListener backBtnListener;
  protected ActionListener forwardBtnListener;
  protected ActionListener refreshBtnListener;
  protected ActionListener addressTxtListener;

  /**
   * Group 1 starts at the first "|view:" that has a later '?', group 2 is the view text and group
   * 3 the query after the last '?'. For "station:|slot:/a|view:home?browser=true;x=1", group 2 is
   * "home" and group 3 is "browser=true;x=1".
   */
  private static Pattern viewQueryPattern = Pattern.compile("(\\|view:(.*))\\?(.+)[\\|]{0,1}");
  /**
   * Only letter-and-digit keys and values are matched; pairs may be separated by ';' or '|'. A
   * pair holding any other character is skipped by find() and so is left out of the rebuilt query.
   */
  private static Pattern viewQueryParamsPattern = Pattern.compile("([a-zA-Z0-9]+?)=([a-zA-Z0-9]+)[;|\\|]{0,1}");
}
