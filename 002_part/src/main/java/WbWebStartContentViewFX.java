/*
 * Embeds a JavaFX WebView inside a Swing JFXPanel so that it acts as the browser area of a
 * web-start frame, and moves work between the Swing event dispatch thread and the FX application
 * thread through a UIThreadRunnableQueue. initView builds the Swing parts, then the WebView scene,
 * then wires the Swing buttons and finally loads the first URL. Engine listeners feed the title,
 * location, progress and load state back into the inherited view. The load-state listener decides
 * when a page has loaded, when a running applet must stop, and when a cancelled load is really a
 * file download, which is saved through a chooser and a background SwingWorker. Popups get a new
 * frame and view that adopt the engine JavaFX asked for, page script calls back through the
 * WebViewJsUtil bridge, and closeViewAndFrame undoes the engine wiring on the FX thread before it
 * disposes the frame on the EDT.
 */
import com.tridium.webstart.WebStartFileUtil;

import java.awt.Container;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;
import javafx.embed.swing.JFXPanel;
import javafx.event.EventHandler;
import javafx.scene.Cursor;
import javafx.scene.Scene;
import javafx.scene.web.PopupFeatures;
import javafx.scene.web.PromptData;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.util.Callback;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import netscape.javascript.JSException;
import netscape.javascript.JSObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import static javafx.concurrent.Worker.State.CANCELLED;
import static javafx.concurrent.Worker.State.RUNNING;
import static javafx.concurrent.Worker.State.SCHEDULED;
import static javafx.concurrent.Worker.State.SUCCEEDED;

/**
 * View for WebStart frame for JavaFx browser using WebView.
 */
public class WbWebStartContentViewFX extends WbWebStartContentView {

    /**
     * Only resets the cookie handler and creates the script bridge; webView, webEngine and
     * webHistory stay null until initView or initPopupView builds or adopts them.
     */
    WbWebStartContentViewFX(WbWebStartFrame frame) {
        super(frame);
        checkCookieHandler();
        jsViewUtil = new WebViewJsUtil(this);
    }

    @Override
    void loadURL(URL url) {
        // The WebEngine is only touched inside this runnable, which runs on the FX thread.
        Runnable load = () -> {
            State state = pageLoadState.get();
            // Marks a load already in progress as cancelled by the user, so that if the engine
            // reports it as CANCELLED, onLoadStateChanged clears the flag instead of starting a
            // file download.
            if (state == RUNNING || state == SCHEDULED) {
                userCancelled = true;
            }
            // A javascript URL is run as script in the current page, using the URL's file part as
            // the script text, rather than being navigated to.
            if ("javascript".equals(url.getProtocol().toLowerCase())) {
                webEngine.executeScript(url.getFile());
            } else {
                webEngine.load(url.toExternalForm());
            }
        };
        // Runs at once when already on the FX thread; otherwise the load is queued there, because
        // JavaFX requires engine calls on its application thread.
        if (Platform.isFxApplicationThread()) {
            load.run();
        } else {
            uiRunnableQueue.onFxThread(load);
        }
    }

    @Override
    protected String getBrowserURL() {
        return webEngine.getLocation();
    }

    @Override
    protected boolean hasBackwardHistory() {
        // Entry 0 is the oldest page, so going back is possible only from index 1 or later.
        return webHistory.getCurrentIndex() > 0;
    }

    @Override
    protected boolean hasForwardHistory() {
        // With 3 entries and current index 1, 2 < 3 gives true; at index 2, 3 < 3 gives false.
        return webHistory.getCurrentIndex() + 1 < webHistory.getEntries().size();
    }

    @Override
    protected boolean isLoading() {
        // SCHEDULED counts as loading as well; before the first state change the reference is
        // null, which counts as not loading.
        State state = pageLoadState.get();
        return state == RUNNING || state == SCHEDULED;
    }

    @Override
    public void executeJsOnBrowserThread(final String js) {
        // Always posted with runLater, even from the FX thread, so the caller never waits; a
        // script exception is printed, not passed back.
        Platform.runLater(() -> {
            try {
                webEngine.executeScript(js);
            } catch(Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    void initView(String location) {
        try {
            URL url = new URL(location);
            // The order matters: the FX step sets its scene on fxWebViewPanel, which the EDT step
            // creates; the buttons are wired next, and the URL is loaded last, once the engine
            // listeners are attached. A malformed location only prints a stack trace and builds
            // nothing.
            uiRunnableQueue
                    .firstOnEdtThread(this::createSwingComponents)
                    .thenOnFxThread(this::createWebViewScene)
                    .thenOnEdtThread(() -> {
                        configureSwingEvents();
                        setAddressTextField(url);
                    })
                    .thenOnFxThread(() -> loadURL(url))
                    .go();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the EDT for a newly made view. It adopts the WebView, engine, history and scene that
     * the parent's popup handler already gave to JavaFX, so the engine may have started or even
     * finished loading before any listener here is attached.
     */
    private void initPopupView(
            final WebView view,
            final WebEngine engine,
            final WebHistory history,
            final Scene scene,
            final PopupFeatures features) {
        expectEventDispatchThread();
        // A popup opened without a toolbar or status bar hides the matching bar in this view.
        if (!features.hasToolbar()) {
            popupFeatures.addressBarState = ViewFeatureState.HIDE;
        }
        if (!features.hasStatus()) {
            popupFeatures.statusBarState = ViewFeatureState.HIDE;
        }
        createSwingComponents();
        // Carries the engine state read in the first FX step over to the later FX step, across the
        // EDT step in between.
        final AtomicReference<Worker.State> loadState = new AtomicReference<>();
        Runnable configurePopupBrowser = () -> {
            dbg("new popup view, engine load state -> " + engine.getLoadWorker().getState());
            webView = view;
            webEngine = engine;
            webHistory = history;
            fxWebViewPanel.setScene(scene);
            // setup history listener and page load listener. sort of have to make a guess
            // about when the page has loaded at this point, since it may already be completely loaded.
            // can't rely on listeners to run in order, particularly running on different threads.
            configureWebBrowser();
            String location = engine.getLocation();
            String title = engine.getTitle();
            if (location != null) {
                onLocationChanged(location);
            }
            if (title != null) {
                onTitleTextChanged(title);
            }
            configureWebBrowserEvents();
            // The snapshot is taken after the listeners are attached, so a SUCCEEDED state reached
            // before that point is still seen by checkPageLoadState.
            loadState.set(engine.getLoadWorker().getState());
        };
        // check by this point if we need to show the applet or try open the download file dialog.
        Runnable checkPageLoadState = () -> {
            if (loadState.get() == Worker.State.SUCCEEDED) {
                pageLoaded();
            }
        };
        // Adopt the engine on FX, wire the buttons on the EDT, run pageLoaded on FX if the page
        // had already finished, and only then show the popup frame.
        uiRunnableQueue
                .firstOnFxThread(configurePopupBrowser)
                .thenOnEdtThread(this::configureSwingEvents)
                .thenOnFxThread(checkPageLoadState)
                .thenOnEdtThread(frame::showPopupFrame).go();
    }

    @Override
    protected Container makeBrowserContainer() {
        expectEventDispatchThread();
        // This panel later receives its scene from createWebViewScene or initPopupView.
        fxWebViewPanel = new JFXPanel();
        return fxWebViewPanel;
    }

    /**
     * Each view gets its own engine and history; the listeners are attached before the scene is
     * shown.
     */
    private void createWebViewScene() {
        expectFxApplicationThread();
        webView = new WebView();
        webEngine = webView.getEngine();
        webHistory = webEngine.getHistory();
        configureWebBrowser();
        configureWebBrowserEvents();
        Scene scene = new Scene(webView);
        fxWebViewPanel.setScene(scene);
    }

    private void configureWebBrowser() {
        expectFxApplicationThread();
        // Appends a token to the engine's default user agent string, which is sent with each
        // request.
        String ua = webEngine.getUserAgent() + " Niagara4/WebStart";
        webEngine.setUserAgent(ua);
        URL codebase = WbWebStartApp.instance().getCodeBase();
        File niagaraUserHome = WbAppletUtil.getNiagaraUserHome(codebase);
        // Local storage lives per user, for example <user home>/webstart/userdata/fx, where the
        // user home is found from the app's codebase.
        File dataDir = new File(niagaraUserHome, "webstart" + File.separator + "userdata" + File.separator + "fx");
        dbg("setting web view local storage dir as " + dataDir.getAbsolutePath());
        webEngine.setUserDataDirectory(dataDir);
    }

    @Override
    protected void configureSwingEvents() {
        expectEventDispatchThread();
        // Clicks arrive on the EDT, but history belongs to the FX thread, so the action is moved
        // there and the history check is made at the time it runs.
        backBtnListener = e -> uiRunnableQueue.onFxThread(() -> {
            if (hasBackwardHistory()) {
                webHistory.go(-1);
            }
        });
        backButton.addActionListener(backBtnListener);
        forwardBtnListener = e -> uiRunnableQueue.onFxThread(() -> {
            if (hasForwardHistory()) {
                webHistory.go(1);
            }
        });
        forwardButton.addActionListener(forwardBtnListener);
        // One button does two jobs: while a page is loading it cancels the load and sets
        // userCancelled, so the CANCELLED state is not read as a download; otherwise it reloads
        // currentLocation, and it does nothing if that is null.
        refreshBtnListener = e -> uiRunnableQueue.onFxThread(() -> {
            if (isLoading()) {
                userCancelled = true;
                webEngine.getLoadWorker().cancel();
            } else if (currentLocation != null) {
                webEngine.load(currentLocation);
            }
        });
        refreshOrStopButton.addActionListener(refreshBtnListener);
        addressTxtListener = e -> {
            try {
                URL context = getPageLocation();
                URL location = new URL(context, addressTxtField.getText());
                showDocument(location, "_top");
            } catch (MalformedURLException x) {
                x.printStackTrace();
            }
        };
        addressTxtField.addActionListener(addressTxtListener);
    }

    @Override
    protected void postToEdt(final Runnable r) {
        // Routed through the same queue as the other hops.
        uiRunnableQueue.onEdtThread(r);
    }

    /**
     * Runs on the FX thread, so every engine callback below arrives on that thread. Each listener
     * is stored so that unconfigureWebEngineEvents can remove exactly these instances.
     */
    private void configureWebBrowserEvents() {
        expectFxApplicationThread();
        titleListener = (observable, oldValue, newValue) -> onTitleTextChanged(newValue);
        webEngine.titleProperty().addListener(titleListener);
        statusListener = event -> onStatusTextChanged(event.getData());
        webEngine.setOnStatusChanged(statusListener);
        locationListener = (observable, oldValue, newValue) -> onLocationChanged(newValue);
        webEngine.locationProperty().addListener(locationListener);
        progressListener = (observable, oldValue, newValue) -> onProgressChanged(newValue);
        webEngine.getLoadWorker().workDoneProperty().addListener(progressListener);
        exceptionListener = (observable, oldValue, newValue) -> onLoadError(newValue);
        webEngine.getLoadWorker().exceptionProperty().addListener(exceptionListener);
        alertListener = event -> onEngineAlert(event.getData());
        webEngine.setOnAlert(alertListener);
        loadStateListener = (observable, oldValue, newValue) -> onLoadStateChanged(newValue);
        webEngine.getLoadWorker().stateProperty().addListener(loadStateListener);
        // JavaFX needs the popup engine returned at once, so the WebView is created here on the FX
        // thread. The Swing frame and view are built later on the EDT, where initPopupView adopts
        // this same view, engine, history and scene. On an exception no engine is returned.
        popupHandler = features -> {
            try {
                WebView popupView = new WebView();
                Scene popupScene = new Scene(popupView);
                final WebEngine engine = popupView.getEngine();
                final WebHistory history = engine.getHistory();
                uiRunnableQueue.onEdtThread(() -> {
                    final WbWebStartFrame newFrame = frame.makeNewFrameForPopup();
                    final WbWebStartContentViewFX newView = new WbWebStartContentViewFX(newFrame);
                    newFrame.initPopupFrame(newView);
                    newView.initPopupView(popupView, engine, history, popupScene, features);
                });
                return popupView.getEngine();
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        };
        webEngine.setCreatePopupHandler(popupHandler);
        // The confirm handler must return the answer to the page, so the FX thread blocks in
        // invokeAndWait while the modal Swing dialog is open. If that call fails, the answer stays
        // false.
        confirmHandler = message -> {
            AtomicBoolean res = new AtomicBoolean();
            try {
                SwingUtilities.invokeAndWait(() -> {
                    int opt = JOptionPane.showConfirmDialog(WbWebStartContentViewFX.this, message, getTitle(), JOptionPane.OK_CANCEL_OPTION);
                    res.set(opt == JOptionPane.OK_OPTION);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res.get();
        };
        webEngine.setConfirmHandler(confirmHandler);
        promptHandler = promptData -> {
            // The default value is returned only if invokeAndWait throws; cancelling the dialog
            // returns the null from showInputDialog.
            final AtomicReference<String> res = new AtomicReference<>(promptData.getDefaultValue());
            try {
                SwingUtilities.invokeAndWait(() -> {
                    String val = JOptionPane.showInputDialog(WbWebStartContentViewFX.this, promptData.getMessage(), promptData.getDefaultValue());
                    res.set(val);
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res.get();
        };
        webEngine.setPromptHandler(promptHandler);
    }

    /**
     * Mirrors configureWebBrowserEvents: the listeners are removed by their stored instances, the
     * handlers are set to null, and the fields are cleared. It must run while webEngine is still
     * set.
     */
    private void unconfigureWebEngineEvents() {
        expectFxApplicationThread();
        webEngine.titleProperty().removeListener(titleListener);
        webEngine.setOnStatusChanged(null);
        webEngine.locationProperty().removeListener(locationListener);
        webEngine.getLoadWorker().workDoneProperty().removeListener(progressListener);
        webEngine.getLoadWorker().exceptionProperty().removeListener(exceptionListener);
        webEngine.setOnAlert(null);
        webEngine.getLoadWorker().stateProperty().removeListener(loadStateListener);
        webEngine.setCreatePopupHandler(null);
        webEngine.setConfirmHandler(null);
        webEngine.setPromptHandler(null);

        titleListener = null;
        statusListener = null;
        locationListener = null;
        progressListener = null;
        exceptionListener = null;
        alertListener = null;
        loadStateListener = null;
        popupHandler = null;
        confirmHandler = null;
        promptHandler = null;
    }

    private void onProgressChanged(Number progress) {
        dbg("page load progress -> " + progress.intValue() + "%");
        // The last workDone value is kept because the CANCELLED branch of onLoadStateChanged reads
        // it to tell a download from a page load.
        pageLoadProgress = progress.intValue();
    }

    private void onLoadError(Throwable err) {
        dbg("page load error -> " + (err != null ? err.getMessage() : ""));
        // The exception property also changes to null when it is cleared, so only a real error
        // shows the failure page.
        if (err != null) {
            uiRunnableQueue.onFxThread(() -> displayPageLoadFailureMessage(err.getLocalizedMessage()));
        }
    }

    private void onEngineAlert(String text) {
        // Queued without waiting, so the FX thread carries on while the message dialog is open.
        uiRunnableQueue.onEdtThread(() -> JOptionPane.showMessageDialog(WbWebStartContentViewFX.this, text, "Alert", JOptionPane.PLAIN_MESSAGE));
    }

    /**
     * SCHEDULED starts a new load: progress is reset and the applet on the EDT is stopped.
     * SUCCEEDED queues pageLoaded. CANCELLED is a possible download unless the user caused it, and
     * a user cancel uses up the flag. Every state updates the cursor and the Swing buttons.
     */
    private void onLoadStateChanged(Worker.State state) {
        dbg("page load state changed -> " + state);
        pageLoadState.set(state);
        if (state == SCHEDULED) {
            pageLoadProgress = 0;
            uiRunnableQueue.onEdtThread(this::tryStopLoadedApplet);
        }
        else if (state == SUCCEEDED) {
            uiRunnableQueue.onFxThread(this::pageLoaded);
        }
        else if(state == CANCELLED) {
            if (!userCancelled) {
                // FX sends a cancelled state when starting a file download
                if (pageLoadProgress == 0) {
                    tryFileDownload();
                }
            } else {
                userCancelled = false;
            }
        }
        // The wait cursor shows only while RUNNING; any other state restores the default cursor.
        webView.cursorProperty().set(state == RUNNING ? Cursor.WAIT : Cursor.DEFAULT);
        uiRunnableQueue.onEdtThread(this::updateSwingUIOnPageStateChange);
    }

    @Override
    protected void loadViewSupportJs() {
        expectFxApplicationThread();
        // Creates the page's namespace object only if it is missing, then returns window as a
        // JSObject so Java can set members on it.
        final JSObject window = (JSObject) webEngine.executeScript("window.niagaraWebstart = window.niagaraWebstart || {}; window;");
        // Replaces the page's console with JsConsole, so console.log text goes to standard output
        // with a "js > " prefix.
        window.setMember("console", jsConsole);
        final JSObject webstart = (JSObject) window.getMember("niagaraWebstart");
        webstart.setMember("view", jsViewUtil);
        // Global functions forward to the bridge methods; onPopHistoryState passes '' when no
        // argument is given, so Java gets an empty string rather than undefined.
        String scripts =
                        "window.niagaraWebStart_onPushHistoryState = function() { " +
                            "niagaraWebstart.view.onPushHistoryState(); " +
                        "};" +
                        "window.niagaraWebStart_handleAnchorClick = function(h, t) { " +
                            "niagaraWebstart.view.handleAnchorClick(h, t); " +
                        "};" +
                        "window.niagaraWebStart_onAppletEmbedded = function(o) { " +
                            "niagaraWebstart.view.onAppletEmbedded(o); " +
                        "};" +
                        "window.niagaraWebStart_hideApplet = function() { " +
                            "niagaraWebstart.view.hideApplet(); " +
                        "};" +
                        "window.niagaraWebStart_fixBrowserDimension = function(px) { " +
                            "niagaraWebstart.view.fixBrowserDimension(px); " +
                        "};" +
                        "window.niagaraWebStart_fixAppletDimension = function(px) { " +
                            "niagaraWebstart.view.fixAppletDimension(px); " +
                        "};" +
                        "window.niagaraWebStart_notifyAppletPos = function(t, l, b, r) { " +
                            "niagaraWebstart.view.notifyAppletPos(t, l, b, r); " +
                        "};" +
                        "window.niagaraWebStart_notifyAppletVisibility = function(b) { " +
                            "niagaraWebstart.view.notifyAppletVisibility(b); " +
                        "};" +
                        "window.niagaraWebStart_onPopHistoryState = function(o) { " +
                            "niagaraWebstart.view.onPopHistoryState(o || ''); " +
                        "};";
        webEngine.executeScript(scripts);
        try {
            // The support script is read through the inherited readViewSupportJs; a script error
            // is logged without a stack trace, a read failure with one, and the helper functions
            // above stay defined either way.
            webEngine.executeScript(readViewSupportJs());
        } catch(JSException e) {
            System.err.println("ERROR: JS error in support script, " + e.getMessage());
        } catch(IOException e) {
            System.err.println("ERROR: failed to load support script, " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Opens a second connection of its own to the engine's current location. HTML responses are
     * closed and left to the browser; anything else is offered for saving. The connection stays
     * open while the chooser runs on the EDT, and on each path it is either handed to the download
     * worker or closed.
     */
    private void tryFileDownload() {
        expectFxApplicationThread();
        try {
            URL url = new URL(webEngine.getLocation());
            URLConnection conn = url.openConnection();
            conn.connect();
            if (!shouldDoFileDownloadForConnection(conn)){
                closeConnection(conn);
                return;
            }
            // The suggested name comes from the response through WebStartFileUtil and is only
            // preselected in the chooser.
            String filename = WebStartFileUtil.getDownloadFilename(conn);
            uiRunnableQueue.onEdtThread(() -> {
                JFileChooser chooser = new JFileChooser();
                chooser.setSelectedFile(new File(filename));
                int opt = chooser.showSaveDialog(WbWebStartContentViewFX.this);
                if (opt == JFileChooser.APPROVE_OPTION) {
                	boolean doDownload = true;
                    // Replacing an existing file needs a Yes; the lexicon text is formatted with
                    // the file name, for example Replace file "report.pdf"? when the default text
                    // is used.
                    if (chooser.getSelectedFile().exists()) {
                        WbWebStartApp app = WbWebStartApp.instance();
                        String msg = app.getLexString("lexFileReplaceMsg", "Replace file \"{0}\"?");
                        String title = app.getLexString("lexFileReplaceTitle", "Confirm File Replace");
                        opt = JOptionPane.showConfirmDialog(WbWebStartContentViewFX.this,
                                MessageFormat.format(msg, chooser.getSelectedFile().getName()), title,
                                JOptionPane.YES_NO_OPTION);
                        if (opt != JOptionPane.YES_OPTION) {
                        	doDownload = false;
                        }
                    }
                    if(doDownload) {
                        startFileDownloadWorker(conn, chooser.getSelectedFile());
                    } else {
                        closeConnection(conn);
                    }
                } else {
                    closeConnection(conn);
                }
                // Runs on every path, so the buttons reflect the finished load whatever the user
                // chose.
                updateSwingUIOnPageStateChange();
            });
            // The engine's load has ended, so the wait cursor set while RUNNING is cleared here.
            webView.cursorProperty().set(Cursor.DEFAULT);
        } catch (IOException e) {
            System.err.println("ERROR: Failed to start file download - " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Closing the input stream releases the connection; an IOException, for example from an error
     * response, is ignored.
     */
    private static void closeConnection(URLConnection conn) {
        try {
            conn.getInputStream().close();
        } catch (IOException ignore) {
        }
    }

    /*
    This is required because we cannot properly determine whether or not a file was indeed set for download.
    We need the best of both worlds here, both a properly opened modal window to download the contents
    to and properly working links (links that actually take you to the content, not just download them).
     */
    private boolean shouldDoFileDownloadForConnection(URLConnection conn) {
        // A missing content type becomes "", which is not HTML, so it counts as a download.
        String contentType = conn.getContentType() == null ? "" : conn.getContentType().toLowerCase();
        // Parameters are cut off, so "text/html; charset=UTF-8" becomes "text/html" and the
        // response stays in the browser.
        int paramPos = contentType.indexOf(';');
        if (paramPos > -1) {
            contentType = contentType.substring(0, paramPos).trim();
        }
        return !("text/html".equals(contentType) || "application/xhtml+xml".equals(contentType));
    }

    /**
     * Runs on the EDT: it shows a progress dialog and copies the response body on a SwingWorker
     * thread into a temp file, which replaces dest only after a complete download.
     */
    private void startFileDownloadWorker(final URLConnection conn,
                                         final File dest) {
        expectEventDispatchThread();
        final WbDownloadDialog progressDialog = new WbDownloadDialog(frame);
        // A length of -1 means the size is unknown; then no percentage is ever reported.
        final long contentLength = conn.getContentLengthLong();
        final SwingWorker<Void, Void> worker = new SwingWorker<Void, Void>() {
            // Written on the worker thread and read in done() on the EDT, hence volatile.
            private volatile Exception failure;

            @Override
            protected Void doInBackground() throws Exception {
                boolean done = false;
                // Writing to a temp file first means dest is untouched if the download fails or is
                // cancelled.
                File tmp = File.createTempFile("niagara-wbdownload", null);
                try (InputStream in = new BufferedInputStream(conn.getInputStream());
                     OutputStream out = new BufferedOutputStream(new FileOutputStream(tmp))) {
                    byte[] buf = new byte[4096];
                    long total = 0L;
                    int len;
                    // cancel(false) does not interrupt the read, so the loop checks isCancelled
                    // before each 4096-byte block.
                    while (!isCancelled() && ((len = in.read(buf)) > -1)) {
                        total += len;
                        out.write(buf, 0, len);
                        if (contentLength > -1) {
                            // For 1,048,576 of 4,194,304 bytes this gives 25; the value is capped
                            // at 100 if more bytes arrive than were declared.
                            double progress = (double) total / contentLength * 100D;
                            setProgress(Math.min((int)progress, 100));
                        }
                    }
                    // A cancelled copy leaves done false, so finish deletes the partial temp file.
                    if (!isCancelled()) {
                        done = true;
                    }
                } catch (Exception e) {
                    System.err.println("ERROR: Failed to download file: " + e.getMessage());
                    e.printStackTrace();
                    failure = e;
                } finally {
                    // The finally block makes finish run on success, cancel and failure alike.
                    finish(done, tmp, dest);
                }
                return null;
            }

            // On success, dest is deleted and the temp file renamed to it; if the delete fails,
            // dest is kept. Any temp file still present afterwards is deleted.
            private void finish(boolean done, File tmp, File dest) {
                try {
                    if (done) {
                        boolean rename = true;
                        if (dest.exists() && !dest.delete()) {
                            System.err.println("ERROR: Failed to remove existing file - " + dest.getName());
                            rename = false;
                        }
                        if (rename && !tmp.renameTo(dest)) {
                            System.err.println("ERROR: Failed to rename downloaded file - " + tmp.getName());
                        }
                    }
                    // delete tmp file if it wasn't renamed successfully.
                    if (tmp.exists() && !tmp.delete()) {
                        System.err.println("ERROR: Failed to delete temporary file - " + tmp.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            protected void done() {
                progressDialog.complete();
                uiRunnableQueue.onFxThread(() -> {
                    try {
                        if (failure != null) {
                            displayPageLoadFailureMessage(failure.getLocalizedMessage());
                        } else if (prevLocation != null) {
                            showDocument(new URL(prevLocation), "_self");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        // Cancelling without interrupting lets the copy loop stop at its next check.
        ActionListener cancelListener = e -> worker.cancel(false);
        progressDialog.init(dest.getName(), contentLength);
        progressDialog.setCancelListener(cancelListener);
        progressDialog.setLocationRelativeTo(frame);
        progressDialog.setVisible(true);
        // SwingWorker fires property changes on the EDT, so the dialog can be updated directly.
        worker.addPropertyChangeListener(e -> {
            if ("progress".equals(e.getPropertyName())) {
                progressDialog.updateProgressBarPercent((int) e.getNewValue());
            }
        });
        // Started after the listener is attached, so no progress event is missed.
        worker.execute();
    }

    @Override
    void closeViewAndFrame() {
        expectEventDispatchThread();
        unconfigureSwingEvents();
        tryStopLoadedApplet();
        Runnable stopBrowser = () -> {
            try {
                unconfigureWebEngineEvents();
                removeJavaScriptInteropObjects();
                webEngine.load("");
                fxWebViewPanel.setScene(null);
                webView = null;
                webEngine = null;
                webHistory = null;
            } catch(Exception e) {
                e.printStackTrace();
            }
        };
        Runnable disposeViewAndFrame = () -> {
            removeAll();
            frame.setVisible(false);
            frame.dispose();
        };
        uiRunnableQueue
                .firstOnFxThread(stopBrowser)
                .thenOnEdtThread(disposeViewAndFrame)
                .go();
    }

    /**
     * Clears the page's applet reference and drops the bridge's link to this view, so later calls
     * from the page no longer reach it.
     */
    private void removeJavaScriptInteropObjects() {
        expectFxApplicationThread();
        webEngine.executeScript("window.niagaraApplet = undefined;");
        if (jsViewUtil != null) {
            jsViewUtil.clear();
            jsViewUtil = null;
        }
    }

    @Override
    protected void tryStopLoadedApplet() {
        expectEventDispatchThread();
        super.tryStopLoadedApplet();
    }

    @Override
    protected String getErrorPageCssHref() {
        // Both resources are resolved relative to this class's package.
        return getClass().getResource("rc/error.css").toExternalForm();
    }

    @Override
    protected String getErrorIconHref() {
        return getClass().getResource("rc/x32/error.png").toExternalForm();
    }

    @Override
    protected void browserLoadHtmlString(final String content) {
        // in JavaFX, this is all that needs to be done.
        webEngine.loadContent(content);
    }

    @Override
    protected AppletInstance findAppletToLoad() {
        AppletInstance instance = null;
        try {
            expectFxApplicationThread();
            JSObject appletDesc = asJSObject(webEngine.executeScript("(window.niagaraWebstart && window.niagaraWebstart.appletDesc) || null;"));
            if (appletDesc != null) {
                instance = parseAppletDescriptor(appletDesc);
                webEngine.executeScript("delete window.niagaraWebstart.appletDesc;");
            }
        } catch(Exception e) {
            System.err.println("ERROR: error looking for applet descriptor in page.");
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Accepts only code "WbApplet.class" with ver "N4"; otherwise returns null. JSObject has no
     * way to list keys, so a small script function returns Object.getOwnPropertyNames for params,
     * and each name is read back as a string into the map, for example {a:"1"} gives a to 1.
     */
    private AppletInstance parseAppletDescriptor(final JSObject appletDesc) {
        String code = (String) appletDesc.getMember("code");
        if ((code != null) && "WbApplet.class".equals(code)) {
            String width = (String) appletDesc.getMember("width");
            String height = (String) appletDesc.getMember("height");
            String ver = (String) appletDesc.getMember("ver");
            String id = (String) appletDesc.getMember("id");
            if ((ver != null) && "N4".equals(ver)) {
                HashMap<String, String> map = new HashMap<>();
                JSObject params = asJSObject(appletDesc.getMember("params"));
                if (params != null) {
                    JSObject getParameterNames = asJSObject(webEngine.executeScript("(function () { return { getParameterNames: function (o) { return Object.getOwnPropertyNames(o); } }})()"));
                    JSObject propertyNames = asJSObject(getParameterNames.call("getParameterNames", params));
                    if (propertyNames != null) {
                        int length = (int)propertyNames.getMember("length");
                        for (int i = 0; i < length; i++) {
                            String name = (String) propertyNames.getSlot(i);
                            // Own-property listing includes "length" when params is an array, so
                            // that name is skipped.
                            if (!"length".equals(name)){
                                String value = (String)params.getMember(name);
                                map.put(name, value);
                            }
                        }
                    }
                }
                dbg("found applet");
                return new AppletInstance(id, width, height, map);
            } else {
                dbg("Trying to display an applet for a non-Niagara4 station");
            }
        }
        return null;
    }

    @Override
    protected void inspectLoadedPage() {
        expectFxApplicationThread();
        Document doc = webEngine.getDocument();
        NodeList children = doc.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            traverseNode(children.item(i));
        }
    }

    private static JSObject asJSObject(Object o) {
        // instanceof is already false for null, so a null input returns null.
        if (o != null && o instanceof JSObject) {
            return (JSObject)o;
        }
        return null;
    }

    /**
     * Only element nodes are followed, and a meta element's children are not visited; the
     * recursion depth equals the element nesting depth.
     */
    private void traverseNode(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element)node;
            String name = element.getTagName().toLowerCase();
            if("meta".equals(name)) {
                String metaname = element.getAttribute("name");
                String metacontent = element.getAttribute("content");
                handleMetaElement(metaname, metacontent);
            } else {
                NodeList children = node.getChildNodes();
                for (int i = 0; i < children.getLength(); i++) {
                    traverseNode(children.item(i));
                }
            }
        }
    }

    /**
     * Only checks when debug is on; it prints a warning and a stack trace to locate the caller,
     * and never throws.
     */
    private void expectFxApplicationThread() {
        if (debug) {
            if (!Platform.isFxApplicationThread()) {
                dbg("WARNING: not on java fx application thread.");
                (new Exception()).printStackTrace();
            }
        }
    }

    /**
     * Static and synchronized, so the JVM-wide default CookieHandler is cleared once for the first
     * view, and later views skip this.
     */
    private static synchronized void checkCookieHandler() {
        if (!cookieHandlerReset) {
            CookieHandler.setDefault(null);
            cookieHandlerReset = true;
        }
    }

    /**
     * Its public methods are called by page script through the helper functions that
     * loadViewSupportJs defines. Swing work is queued to the EDT. After clear, view is null.
     */
    public static class WebViewJsUtil {
        private WbWebStartContentViewFX view;
        private WebViewJsUtil(final WbWebStartContentViewFX view) {
            this.view = view;
        }
        private void clear() {
            this.view = null;
        }
        public void handleAnchorClick(final String href, final String target) {
            try {
                // href is resolved against the current page, and target is passed through to
                // showDocument.
                URL url = toURL(href, view.getPageLocation());
                view.uiRunnableQueue.onEdtThread(() -> view.showDocument(url, target));
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        /**
         * Used when a page embeds an applet after loading: any running applet is stopped on the
         * EDT before the new shell is created.
         */
        public void onAppletEmbedded(final JSObject descriptor) {
            view.dbg("new applet created via embedApplet().");
            AppletInstance appletToLoad = view.parseAppletDescriptor(descriptor);
            if (appletToLoad != null) {
                view.uiRunnableQueue.onEdtThread(() -> {
                    view.tryStopLoadedApplet();
                    view.createWbShell(appletToLoad);
                });
            }
        }
        public void hideApplet() {
            view.dbg("request from JS to hide applet.");
            view.uiRunnableQueue.onEdtThread(() -> {
                // Hides the shell only while an applet is loaded.
                if (view.applet != null) {
                    view.shellLayout.setShellVisible(false);
                }
            });
        }
        public void fixBrowserDimension(final int px) {
            // A negative value is ignored here and in fixAppletDimension.
            if (px > -1) {
                view.uiRunnableQueue.onEdtThread(() -> view.shellLayout.fixBrowserDimension(px));
            }
        }
        public void fixAppletDimension(final int px) {
            if (px > -1) {
                view.uiRunnableQueue.onEdtThread(() -> view.shellLayout.fixAppletDimension(px));
            }
        }
        public void notifyAppletPos(final int top, final int left, final int bottom, final int right) {
            // Only top is passed on, as the browser dimension; a negative top is ignored.
            if (top > -1) {
                view.uiRunnableQueue.onEdtThread(() -> view.shellLayout.fixBrowserDimension(top));
            }
        }
        public void notifyAppletVisibility(final boolean visible) {
            view.uiRunnableQueue.onEdtThread(() -> view.shellLayout.setShellVisible(visible));
        }
        public void onPopHistoryState(final String ord){
            view.dbg("request from JS to pop history: " + ord);
            // Called on the calling thread with no EDT hop; ord is '' when the page gave none.
            view.popHistory(ord);
        }
        public void onPushHistoryState() {
            view.dbg("item pushed to browser history via JS.");
            // The bars are refreshed on the EDT after the page pushes a history entry.
            view.uiRunnableQueue.onEdtThread(view::updateAddressAndStatusBars);
        }
    }

    public static class JsConsole {
        /**
         * Stateless, so a single static instance is shared by all views.
         */
        public void log(String s){
            System.out.println("js > " + s);
        }
    }


    // main fx components
    private JFXPanel fxWebViewPanel;
    /**
     * webEngine, webHistory and webView belong to the FX thread; they are null before a scene is
     * built or adopted and after closeViewAndFrame.
     */
    private WebEngine webEngine;
    private WebHistory webHistory;
    private WebView webView;
    private WebViewJsUtil jsViewUtil;


    /**
     * Last load-worker state, written on the FX thread; it is null until the first state change.
     */
    private AtomicReference<State> pageLoadState = new AtomicReference<>();

    private static final JsConsole jsConsole = new JsConsole();
    /**
     * Read and written only inside the class-locked checkCookieHandler.
     */
    private static boolean cookieHandlerReset;

    // fx event listners
    private ChangeListener<String> titleListener;
    private EventHandler<WebEvent<String>> statusListener;
    private ChangeListener<String> locationListener;
    private ChangeListener<Number> progressListener;
    private ChangeListener<Throwable> exceptionListener;
    private EventHandler<WebEvent<String>> alertListener;
    private ChangeListener<Worker.State> loadStateListener;
    private Callback<PopupFeatures, WebEngine> popupHandler;
    private Callback<String, Boolean> confirmHandler;
    private Callback<PromptData, String> promptHandler;

    /**
     * Set just before a load is cancelled on purpose, and consumed by the next CANCELLED state.
     */
    private volatile boolean userCancelled;
    // last progress number we saw. used to determine whether
    // the page load has just started. is set in onProgressChanged
    // and only read in onLoadStateChanged, so needs to be volatile.
    private volatile int pageLoadProgress;

    /**
     * One queue per view, used for every hop between the EDT and the FX thread.
     */
    private UIThreadRunnableQueue uiRunnableQueue = new UIThreadRunnableQueue();
    private static final long serialVersionUID = 423100001L;
}
