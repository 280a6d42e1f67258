// Does the station's, Java Web Start's and the user's part for the JxBrowser window of 002_part: the station says
// jxbrowserEnabled=true, Web Start launches WbWebStartApp, and a user drives the window's JX view (job a of the Web Start issue).
package examples;

import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.Browser;
import com.tridium.web.station.StationWebServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.CookieHandler;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Usage: JxWebStart [screenshot dir] [start path] — run under X (Xvfb). Starts the station stand-in on a free port with
 * jxbrowserEnabled=true (-Dstation.webstart=false: it refuses Web Start), launches Web Start's app on it (from a page:
 * the start path is the niagara_webstart_path cookie) and drives the JX view; screenshots go to the directory.
 */
public class JxWebStart
{
  /**
   * Runs the scenario as one ordered script. It starts both HTTP servers, starts the user thread,
   * launches Web Start and then drives the JX view step by step. Each step waits (a sleep or
   * waitLoaded) before report reads the view's fields, so what is printed reflects the finished
   * step.
   */
  public static void main(String[] args) throws Exception
  {
    // Screenshots go into a "jxwebstart" subdirectory of the first argument, or of the temp
    // directory when there is no argument; mkdirs leaves an existing directory as it is.
    File shots = new File(args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir"), "jxwebstart");
    shots.mkdirs();
    // Port 0 lets the system pick a free port; the real port is read back from getAddress when
    // base is built.
    HttpServer station = StationWebServer.start(0);
    // the station's Web Start parameters, with the Chromium browser switched on
    station.createContext("/webstart/webstartparams", x ->
    {
      // The property defaults to "true", so only a value that parseBoolean reads as false (such as
      // "false") takes the refusal path: the bundled refused.txt is sent with status 403.
      if (!Boolean.parseBoolean(System.getProperty("station.webstart", "true")))
      {
        byte[] refused;
        try (InputStream in = StationWebServer.class.getResourceAsStream("/station/webstart/refused.txt")) { refused = in.readAllBytes(); }
        // The body is read in full first because sendResponseHeaders needs the exact byte count
        // written afterwards.
        x.sendResponseHeaders(403, refused.length);
        try (OutputStream o = x.getResponseBody()) { o.write(refused); }
        return;
      }
      String params;
      try (InputStream in = StationWebServer.class.getResourceAsStream("/station/webstart/webstartparams")) { params = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
      // Only the literal text "jxbrowserEnabled=false" is rewritten; parameters without that text
      // are sent unchanged.
      byte[] b = params.replace("jxbrowserEnabled=false", "jxbrowserEnabled=true").getBytes(StandardCharsets.UTF_8);
      x.sendResponseHeaders(200, b.length);
      try (OutputStream o = x.getResponseBody()) { o.write(b); }
    });
    // a login page that sets the station's session cookie, and a page that tells which cookies came with a request
    station.createContext("/login", x -> { x.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s42; Path=/"); send(x, "<html><head><title>Logged in</title></head><body>welcome</body></html>"); });
    // getFirst returns null when the request carries no Cookie header, so the page then reads
    // "cookies: null".
    station.createContext("/whoami", x -> send(x, "cookies: " + x.getRequestHeaders().getFirst("Cookie")));
    // a big file, sent slowly enough to watch the download dialog, and a slow page (from a second server)
    HttpServer files = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
    // The second server also takes a free port, so the slow page and the download come from a
    // different origin than the station.
    files.start();
    String filesBase = "http://127.0.0.1:" + files.getAddress().getPort() + "/";
    files.createContext("/slow.html", x ->
    {
      // The 3 s delay keeps the page loading long enough for the stop press, which comes 500 ms
      // after the click.
      try { Thread.sleep(3000); } catch (InterruptedException e) { return; }
      send(x, "<html><head><title>Slow page</title></head><body>slow</body></html>");
    });
    files.createContext("/file/trend.csv", x ->
    {
      StringBuilder csv = new StringBuilder("timestamp,value\n");
      // This builds 6000 rows; the minute field cycles through 0..59 and the value through 50..69.
      // For example, i = 61 gives minute 1 and value 50 + 61 % 20 = 51.
      for (int i = 0; i < 6000; i++) csv.append("2026-12-10T10:").append(i % 60).append(',').append(50 + i % 20).append('\n');
      byte[] b = csv.toString().getBytes(StandardCharsets.UTF_8);
      // The attachment disposition makes the browser treat the response as a download named
      // trend.csv rather than as a page.
      x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"trend.csv\"");
      x.getResponseHeaders().add("Content-Type", "text/csv");
      x.sendResponseHeaders(200, b.length);
      try (OutputStream o = x.getResponseBody())
      {
        // The body is about 119 KB (rows average about 20 bytes). In 8192-byte chunks, each
        // flushed and followed by a 200 ms sleep, that is 15 chunks and roughly 3 s, long enough
        // to see the download dialog.
        for (int i = 0; i < b.length; i += 8192) { o.write(b, i, Math.min(8192, b.length - i)); o.flush(); Thread.sleep(200); }
      }
      catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    });
    String base = "http://127.0.0.1:" + station.getAddress().getPort() + "/";
    System.out.println("station at " + base + " (jxbrowserEnabled=true)");
    // The user thread must be polling before Web Start opens anything, because alerts, prompts and
    // the save chooser each wait for an answer.
    startUser(shots);

    // Web Start started from a page: the browser's niagara_webstart_path cookie names the start page
    WebStartApp.main(args.length > 1 ? new String[] { base, "Demo Station (JX)", args[1] } : new String[] { base, "Demo Station (JX)" });
    // Blocks until a frame holds a JX view whose browser field is set, so the reflection calls
    // below have an engine to work on.
    Object view = waitView(null);
    // field reads a private field by reflection, so these names must match the view class's field
    // names exactly.
    Browser jx = (Browser)field(view, "browser");
    waitLoaded(jx);
    report("window opened", view, jx);
    shot(shots, "1-start");

    // call finds a public method by name and argument count only; the script goes to the page's
    // JavaScript through the view's own method.
    call(view, "executeJsOnBrowserThread", "window.status = 'Status from the page'");
    Thread.sleep(300);
    report("page set the status", view, jx);

    System.out.println("user clicks 'Page two' (the page's anchor hook calls handleAnchorClick)");
    // A null target keeps the link in the current window; at 130 the target "reports" names
    // another window.
    call(view, "handleAnchorClick", "page2.html", null);
    Thread.sleep(200);
    waitLoaded(jx);
    report("link followed", view, jx);
    // press clicks through invokeAndWait, so it returns only after the click has been handled on
    // the event thread.
    press(view, "backButton");
    waitLoaded(jx);
    report("back", view, jx);
    press(view, "forwardButton");
    waitLoaded(jx);
    report("forward", view, jx);
    // The same button refreshes here because nothing is loading; at 125 it stops the slow page
    // while that page is still loading.
    press(view, "refreshOrStopButton");
    waitLoaded(jx);
    report("refresh", view, jx);
    shot(shots, "2-page2");
    System.out.println("user opens a slow page and presses stop while it loads");
    call(view, "handleAnchorClick", filesBase + "slow.html", null);
    Thread.sleep(500);
    // 500 ms into the 3 s server delay, isLoading should still be true, which shows that the stop
    // below interrupts a live load.
    System.out.println("  loading: " + jx.isLoading());
    press(view, "refreshOrStopButton");
    waitLoaded(jx);
    report("stopped", view, jx);

    System.out.println("user clicks the link into the window named 'reports', then opens the popup");
    call(view, "handleAnchorClick", "index.html", "reports");
    call(view, "executeJsOnBrowserThread", "window.open('popup.html', 'pop', 'width=480,height=300')");
    Thread.sleep(1500);
    // Lists every visible frame with its name, to show the window opened for target "reports" and
    // the popup named "pop".
    for (Frame f : Frame.getFrames()) if (f.isVisible()) System.out.println("  window '" + f.getTitle() + "' named '" + f.getName() + "' " + f.getWidth() + "x" + f.getHeight());
    shot(shots, "3-windows");
    // Every visible frame except the view's own window gets a WINDOW_CLOSING event on the event
    // thread, as the close box would send; the view stays usable for the next steps.
    for (Frame f : Frame.getFrames())
      if (f.isVisible() && f != SwingUtilities.getWindowAncestor((Component)view))
        SwingUtilities.invokeAndWait(() -> f.dispatchEvent(new java.awt.event.WindowEvent(f, java.awt.event.WindowEvent.WINDOW_CLOSING)));
    System.out.println("user closes the popup and the 'reports' window");

    System.out.println("dialogs (the user answers OK / types 'operator2')");
    call(view, "executeJsOnBrowserThread", "alert('Hello from the station')");
    // The user thread answers OK to confirm and types "operator2" into prompt; the title then
    // carries both answers, which report prints.
    call(view, "executeJsOnBrowserThread", "document.title = 'confirm: ' + confirm('Acknowledge the alarm?') + ', prompt: ' + prompt('Operator name?', 'operator')");
    Thread.sleep(300);
    report("after the dialogs", view, jx);

    System.out.println("user clicks the link to a station that is offline");
    // The .invalid top-level domain is reserved and never resolves, so the engine has to show its
    // error page.
    call(view, "handleAnchorClick", "http://station-offline.invalid/home.html", null);
    Thread.sleep(500);
    waitLoaded(jx);
    report("error page", view, jx);
    // Whitespace runs in the error page's text are collapsed to single spaces so it prints on one
    // line.
    System.out.println("  error page text: " + jx.getDocument().getDocumentElement().getTextContent().replaceAll("\\s+", " ").trim());
    shot(shots, "4-error");

    System.out.println("user clicks 'Download trend.csv' (the station sends it slowly, 8 KB every 200 ms)");
    // Removing an earlier file makes the polling below start from length 0 instead of seeing a
    // finished file from a previous run.
    new File(System.getProperty("java.io.tmpdir"), "jxwebstart-trend.csv").delete();
    call(view, "handleAnchorClick", filesBase + "file/trend.csv", null);
    File saved = new File(System.getProperty("java.io.tmpdir"), "jxwebstart-trend.csv");
    // Polls every second until the file is non-empty and its length is unchanged since the last
    // poll. Because chunks arrive every 200 ms, a stable length means the transfer has ended; the
    // loop has no timeout.
    for (long last = -1; saved.length() == 0 || saved.length() != last; ) { last = saved.length(); Thread.sleep(1000); }
    System.out.println("  saved " + saved + ": " + saved.length() + " bytes");

    System.out.println("user logs in: the station sets its session cookie in the browser");
    call(view, "handleAnchorClick", base + "login", null);
    Thread.sleep(300);
    waitLoaded(jx);
    // Asks the JVM-wide cookie handler which cookies it would send to the station, which shows
    // whether the browser's JSESSIONID reached Java.
    Map<String, List<String>> cookies = CookieHandler.getDefault().get(URI.create(base), Map.of());
    System.out.println("  Java's cookie handler (" + CookieHandler.getDefault().getClass().getSimpleName() + " over JxBrowserCookieStore) has: " + cookies);
    // A plain URL connection goes through the default cookie handler, so /whoami echoes back the
    // cookies a Java download would carry.
    try (InputStream in = new java.net.URL(base + "whoami").openStream())
    {
      System.out.println("  a Java download to the station sends " + new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
    System.out.println("screenshots in " + shots);
    // exit ends the JVM while windows and server threads are still open.
    System.exit(0);
  }

  /**
   * Every reply sent here is UTF-8 text/html with a fixed length header, so the connection can
   * finish without chunked encoding.
   */
  static void send(com.sun.net.httpserver.HttpExchange x, String text) throws java.io.IOException
  {
    byte[] b = text.getBytes(StandardCharsets.UTF_8);
    x.getResponseHeaders().add("Content-Type", "text/html");
    x.sendResponseHeaders(200, b.length);
    try (OutputStream o = x.getResponseBody()) { o.write(b); }
  }

  /**
   * Polls all frames up to 200 times at 100 ms (about 20 s). A view equal to not is skipped, so a
   * caller can wait for a second view, and a view counts only once its browser field is non-null.
   */
  static Object waitView(Object not) throws Exception
  {
    for (int i = 0; i < 200; i++)
    {
      for (Frame f : Frame.getFrames())
      {
        Component c = find(f, "WbWebStartContentViewJX");
        if (c != null && c != not && field(c, "browser") != null) return c;
      }
      Thread.sleep(100);
    }
    throw new IllegalStateException("no JX view opened");
  }

  static void waitLoaded(Browser b) throws InterruptedException
  {
    // The first pause gives a just-started navigation time to set isLoading; the loop then waits
    // at most 100 × 50 ms = 5 s, and the last pause lets the view's controls update. It returns
    // even if the page is still loading.
    Thread.sleep(100);
    for (int i = 0; i < 100 && b.isLoading(); i++) Thread.sleep(50);
    Thread.sleep(300);
  }

  static void report(String what, Object view, Browser jx) throws Exception
  {
    // Only a Frame has a title; any other window kind prints "?".
    Window w = SwingUtilities.getWindowAncestor((Component)view);
    System.out.println(what + ": window '" + (w instanceof Frame ? ((Frame)w).getTitle() : "?") + "', address '" + ((JTextField)field(view, "addressTxtField")).getText()
      + "', status '" + ((JLabel)field(view, "statusLabel")).getText() + "', back " + ((AbstractButton)field(view, "backButton")).isEnabled()
      + ", forward " + ((AbstractButton)field(view, "forwardButton")).isEnabled() + ", engine at " + jx.getURL());
  }

  static void press(Object view, String button) throws Exception
  {
    // The field must hold an AbstractButton, or the cast fails before anything is clicked.
    AbstractButton b = (AbstractButton)field(view, button);
    System.out.println("user presses " + button);
    SwingUtilities.invokeAndWait(b::doClick);
  }

  /** The user: answers each dialog once it is up (OK, a name in prompts, a file in save choosers). */
  static void startUser(File shots)
  {
    // Every 300 ms the thread scans all windows and handles each visible JDialog once. The seen
    // list is never cleared, so a dialog object that is shown again is not answered again. The 400
    // ms pause lets the dialog paint before the screenshot, and the answers run later on the event
    // thread.
    Thread t = new Thread(() ->
    {
      List<Window> seen = new ArrayList<>();
      while (true)
      {
        try
        {
          Thread.sleep(300);
          for (Window w : Window.getWindows())
          {
            if (!(w instanceof JDialog) || !w.isVisible() || seen.contains(w)) continue;
            seen.add(w);
            Thread.sleep(400);
            shot(shots, "dialog-" + seen.size());
            JOptionPane pane = (JOptionPane)find(w, "JOptionPane");
            JFileChooser chooser = (JFileChooser)find(w, "JFileChooser");
            SwingUtilities.invokeLater(() ->
            {
              if (pane != null)
              {
                System.out.println("  user sees dialog '" + ((JDialog)w).getTitle() + "': " + pane.getMessage());
                // Only input dialogs get a typed value; setting the value to OK_OPTION then closes
                // every option pane.
                if (pane.getWantsInput()) pane.setInputValue("operator2");
                pane.setValue(JOptionPane.OK_OPTION);
              }
              else if (chooser != null)
              {
                // The chooser always gets the same temp path that main deletes beforehand and then
                // polls.
                File f = new File(System.getProperty("java.io.tmpdir"), "jxwebstart-trend.csv");
                System.out.println("  user sees save dialog for " + chooser.getSelectedFile().getName() + ", saves as " + f);
                chooser.setSelectedFile(f);
                chooser.approveSelection();
              }
              else
              {
                // Any other dialog, such as a download window with a progress bar, is only
                // reported and left open.
                javax.swing.JProgressBar bar = (javax.swing.JProgressBar)find(w, "JProgressBar");
                System.out.println("  user sees window '" + ((JDialog)w).getTitle() + "'" + (bar == null ? "" : ", progress " + bar.getValue() + "%"));
              }
            });
          }
        }
        catch (Exception e) { e.printStackTrace(); }
      }
    }, "user");
    // A daemon thread does not keep the JVM alive, since its loop never ends.
    t.setDaemon(true);
    t.start();
  }

  static void shot(File dir, String name)
  {
    try
    {
      // Captures the whole screen; any failure, such as running without a display, is printed and
      // the script carries on.
      Rectangle screen = new Rectangle(java.awt.Toolkit.getDefaultToolkit().getScreenSize());
      ImageIO.write(new Robot().createScreenCapture(screen), "png", new File(dir, name + ".png"));
    }
    catch (Exception e) { System.out.println("no screenshot: " + e); }
  }

  /**
   * Searches depth-first by simple class name, testing the container itself and then its children
   * in order, and returns the first match or null. This lets the script find classes it cannot
   * reference by type.
   */
  static Component find(Container c, String simpleName)
  {
    if (c.getClass().getSimpleName().equals(simpleName)) return c;
    for (Component k : c.getComponents())
    {
      if (k.getClass().getSimpleName().equals(simpleName)) return k;
      if (k instanceof Container) { Component r = find((Container)k, simpleName); if (r != null) return r; }
    }
    return null;
  }

  static Object field(Object o, String name) throws Exception
  {
    // Walks up the superclasses so inherited private fields are found; the nearest declaration of
    // the name wins. NoSuchFieldException is thrown only when no class in the chain declares it.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
    {
      try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); }
      catch (NoSuchFieldException ignore) {}
    }
    throw new NoSuchFieldException(name);
  }

  static void call(Object o, String method, Object... args) throws Exception
  {
    // getMethods covers public methods, inherited ones included. The first method with a matching
    // name and parameter count is invoked, its return value is dropped, and NoSuchMethodException
    // is thrown when none matches.
    for (java.lang.reflect.Method m : o.getClass().getMethods())
      if (m.getName().equals(method) && m.getParameterCount() == args.length) { m.setAccessible(true); m.invoke(o, args); return; }
    throw new NoSuchMethodException(method);
  }
}
