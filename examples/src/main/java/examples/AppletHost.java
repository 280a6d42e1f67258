// Does the Java browser plug-in's part for 002_part's WbApplet: loads the station page in a browser engine (JavaFX WebEngine), makes the applet its <applet> element names, and runs init/start/stop/destroy in a window.
package examples;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import javafx.application.Platform;
import javafx.concurrent.Worker;
import javafx.scene.web.WebEngine;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import netscape.javascript.JSObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Usage: AppletHost &lt;station url&gt; [page, default /applet.html] [seconds before stop and destroy, default 8]
 * <p>
 * Needs the plug-in's JSObject.getWindow (stubs/java-plugin) patched into the VM:
 * --patch-module jdk.jsobject=stubs/java-plugin/target/classes --add-reads jdk.jsobject=java.desktop
 */
public class AppletHost
{
  public static void main(String[] args) throws Exception
  {
    // Set before any toolkit starts, because the GTK version is chosen when the native toolkit
    // loads.
    System.setProperty("jdk.gtk.version", "3");
    // The page is resolved against the station URL, so the default "/applet.html" replaces that
    // URL's path and keeps its scheme, host and port.
    URL page = new URL(new URL(args[0]), args.length > 1 ? args[1] : "/applet.html");
    long seconds = args.length > 2 ? Long.parseLong(args[2]) : 8;

    // the browser's cookie jar, which the plug-in shares (it answers requests without headers too)
    CookieHandler.setDefault(new BrowserCookies());
    // Completed by the load listener: normally on SUCCEEDED, or exceptionally on FAILED, which
    // makes loaded.get() throw and ends main.
    CompletableFuture<Void> loaded = new CompletableFuture<>();
    Platform.startup(() -> {
      // The engine must be created and used on the JavaFX thread, which Platform.startup runs this
      // block on; the listener is added before load so no state change is missed.
      engine = new WebEngine();
      engine.getLoadWorker().stateProperty().addListener((o, was, now) -> {
        if (now == Worker.State.SUCCEEDED) loaded.complete(null);
        if (now == Worker.State.FAILED) loaded.completeExceptionally(engine.getLoadWorker().getException());
      });
      engine.load(page.toExternalForm());
    });
    loaded.get();

    Map<String, String> attrs = new HashMap<>(), params = new HashMap<>();
    // The DOM is read on the JavaFX thread; the maps filled here are read afterwards on the main
    // thread, once onFx has returned.
    String title = onFx(() -> {
      Element applet = (Element)engine.getDocument().getElementsByTagName("applet").item(0);
      for (String a : new String[] { "code", "width", "height", "id" }) attrs.put(a, applet.getAttribute(a));
      NodeList ps = applet.getElementsByTagName("param");
      for (int i = 0; i < ps.getLength(); i++)
        params.put(((Element)ps.item(i)).getAttribute("name"), ((Element)ps.item(i)).getAttribute("value"));
      // the plug-in tells the page which JREs it runs
      ((JSObject)engine.executeScript("window")).setMember("javaPluginJREs", System.getProperty("java.version"));
      return engine.getTitle();
    });
    System.out.println("page " + page + " applet " + attrs + " params " + params);

    // A code attribute such as "a.b.MyApplet.class" loses its suffix and becomes the class name
    // "a.b.MyApplet", which is loaded from the class path.
    Applet applet = (Applet)Class.forName(attrs.get("code").replaceFirst("\\.class$", "")).getDeclaredConstructor().newInstance();
    Plugin plugin = new Plugin(applet, page, params);
    applet.setStub(plugin);
    // invokeAndWait makes sure the frame is built and shown on the Swing thread before the applet
    // thread starts.
    SwingUtilities.invokeAndWait(() -> {
      plugin.frame = new JFrame("Browser - " + title);
      plugin.frame.setLayout(new BorderLayout());
      applet.setPreferredSize(new Dimension(Integer.parseInt(attrs.get("width")), Integer.parseInt(attrs.get("height"))));
      plugin.frame.add(applet, BorderLayout.CENTER);
      plugin.frame.add(plugin.status, BorderLayout.SOUTH);
      plugin.frame.pack();
      plugin.frame.setVisible(true);
    });

    // the plug-in's applet thread: init, start, and after a while stop and destroy
    Thread t = new Thread(() -> {
      try
      {
        applet.init();
        // init runs on this thread, while validate must run on the Swing thread.
        SwingUtilities.invokeAndWait(applet::validate);   // the plug-in lays the applet out after init
        // Set before start and cleared before stop, so isActive is true only while the applet
        // runs.
        plugin.active = true;
        applet.start();
        Object shell = null;
        // Polls for up to 150 times 200 ms, about 30 seconds, fetching the shell by reflection
        // after each sleep; describe(null) gives "none", so the first pass always sleeps.
        for (int i = 0; i < 150 && !describe(shell).startsWith("started=true"); i++) { Thread.sleep(200); shell = applet.getClass().getMethod("getShell").invoke(applet); }
        System.out.println("shell started: " + shell + " " + describe(shell));
        Thread.sleep(seconds * 1000);
        plugin.active = false;
        applet.stop();
        System.out.println("after stop: " + describe(shell));
        applet.destroy();
        System.out.println("after destroy: applet components " + applet.getComponentCount() + ", shell " + applet.getClass().getMethod("getShell").invoke(applet));
      }
      catch (Exception e) { e.printStackTrace(); }
      // Reached whether the sequence finished or threw, and ends the JavaFX and Swing threads with
      // the process.
      System.exit(0);
    }, "applet-thread");
    t.start();
  }

  static String describe(Object shell) throws Exception
  {
    // Uses reflection to call isStarted and getCurrentOrd, giving for example "started=true
    // ord=<ord>"; the poll above depends on the "started=true" prefix.
    return shell == null ? "none" : "started=" + shell.getClass().getMethod("isStarted").invoke(shell) + " ord=" + shell.getClass().getMethod("getCurrentOrd").invoke(shell);
  }

  static <T> T onFx(java.util.concurrent.Callable<T> c)
  {
    // On the JavaFX thread the callable runs directly, since waiting on a task queued to the same
    // thread would never return.
    if (Platform.isFxApplicationThread()) { try { return c.call(); } catch (Exception e) { throw new RuntimeException(e); } }
    FutureTask<T> task = new FutureTask<>(c);
    Platform.runLater(task);
    // task.get wraps a failure of the callable in ExecutionException; its cause is rethrown inside
    // a RuntimeException.
    try { return task.get(); } catch (Exception e) { throw new RuntimeException(e.getCause()); }
  }

  /**
   * Assigned on the JavaFX thread during startup; the other code reads it only after loaded.get()
   * has returned.
   */
  static WebEngine engine;

  /** The applet's stub and context in the page. */
  public static class Plugin implements AppletStub, AppletContext
  {
    Plugin(Applet applet, URL page, Map<String, String> params) { this.applet = applet; this.page = page; this.params = params; }

    public boolean isActive() { return active; }
    public URL getDocumentBase() { return page; }
    public URL getCodeBase() { try { return new URL(page, "/"); } catch (Exception e) { throw new RuntimeException(e); } }
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { applet.setSize(width, height); }

    /** The page's window, for JSObject.getWindow (calls go to the browser's thread). */
    public JSObject getWindow() { return new PageWindow(onFx(() -> (JSObject)engine.executeScript("window"))); }

    public AudioClip getAudioClip(URL url) { return Applet.newAudioClip(url); }
    public Image getImage(URL url) { return Toolkit.getDefaultToolkit().createImage(url); }
    /**
     * Only a name equal to the applet's own "name" parameter finds the applet; any other name
     * gives null.
     */
    public Applet getApplet(String name) { return name.equals(params.get("name")) ? applet : null; }
    public Enumeration<Applet> getApplets() { return Collections.enumeration(List.of(applet)); }
    public void showDocument(URL url) { showDocument(url, "_self"); }
    public void showDocument(URL url, String target)
    {
      System.out.println("plugin: showDocument " + url + " in " + target);
      // Every target loads into the single engine, replacing the current page; the target is only
      // printed.
      Platform.runLater(() -> engine.load(url.toExternalForm()));
    }
    public void showStatus(String s) { SwingUtilities.invokeLater(() -> status.setText(s)); }
    public void setStream(String key, InputStream stream) { streams.put(key, stream); }
    public InputStream getStream(String key) { return streams.get(key); }
    public Iterator<String> getStreamKeys() { return streams.keySet().iterator(); }

    final Applet applet;
    final URL page;
    final Map<String, String> params;
    final Map<String, InputStream> streams = new HashMap<>();
    final JLabel status = new JLabel(" ");
    /**
     * Volatile because the applet thread writes it and other threads read it through isActive.
     */
    volatile boolean active;
    JFrame frame;
  }

  /** The page's window object, used from the applet's threads. */
  public static class PageWindow extends JSObject
  {
    PageWindow(JSObject window) { this.window = window; }
    /**
     * Each member forwards through onFx, so the wrapped JSObject is touched only on the JavaFX
     * thread, and the applet's thread blocks until the result arrives.
     */
    public Object call(String m, Object... args) { return onFx(() -> window.call(m, args)); }
    public Object eval(String s) { return onFx(() -> window.eval(s)); }
    public Object getMember(String n) { return onFx(() -> window.getMember(n)); }
    public void setMember(String n, Object v) { onFx(() -> { window.setMember(n, v); return null; }); }
    public void removeMember(String n) { onFx(() -> { window.removeMember(n); return null; }); }
    public Object getSlot(int i) { return onFx(() -> window.getSlot(i)); }
    public void setSlot(int i, Object v) { onFx(() -> { window.setSlot(i, v); return null; }); }
    private final JSObject window;
  }

  /** The browser's cookies: a CookieManager that also answers requests given no headers. */
  public static class BrowserCookies extends CookieHandler
  {
    public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) throws IOException
    {
      // CookieManager.get rejects a null header map with IllegalArgumentException, so an empty map
      // stands in for requests that carry no headers.
      return jar.get(uri, headers == null ? Map.of() : headers);
    }
    public void put(URI uri, Map<String, List<String>> headers) throws IOException { jar.put(uri, headers); }
    /**
     * A null store gives CookieManager its in-memory default, and ACCEPT_ALL keeps every cookie a
     * response sets.
     */
    private final CookieManager jar = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
  }
}
