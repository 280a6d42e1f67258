package com.tridium.jx.browser;

import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.tridium.workbench.web.browser.BWebBrowser;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.baja.naming.BOrd;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/** Workbench's part for the tests: a web server on 127.0.0.1, a shell and web-browser views. */
final class JxFixture
{
  /**
   * This map holds request paths and their HTML. Tests add their own pages before opening them.
   */
  static final Map<String, String> PAGES = new HashMap<>();
  /**
   * base is empty until start runs; it then holds the server address with the chosen port and a
   * trailing slash.
   */
  static String base;
  private static HttpServer server;

  /**
   * start is synchronized and returns early once the server exists, so repeated calls set up only
   * once.
   */
  static synchronized void start() throws Exception
  {
    if (server != null) return;
    // These properties are set before any browser or AWT setup, which reads them at
    // initialization; the spy test checks the cache size value.
    System.setProperty("java.awt.headless", "true");
    System.setProperty("niagara.jxbrowser.initialCacheSize", "2");
    // Port 0 lets the system pick a free port, which is read back into base after start.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", x ->
    {
      String path = x.getRequestURI().getPath();
      String page = PAGES.get(path);
      // The cookie echo replaces any mapped page; its title is the Cookie request header.
      if (path.equals("/echo-cookie"))
      {
        x.getResponseHeaders().add("Set-Cookie", "session=s1; Path=/");
        page = "<title>" + x.getRequestHeaders().getFirst("Cookie") + "</title>";
      }
      if (path.equals("/data.bin"))
      {
        x.getResponseHeaders().add("Content-Type", "application/octet-stream");
        x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"data.bin\"");
        // The attachment disposition makes the browser download these 30000 bytes instead of
        // showing them.
        page = "0123456789".repeat(3000);
      }
      // Unknown paths get a 404 with length -1, which means no body.
      if (page == null) { x.sendResponseHeaders(404, -1); x.close(); return; }
      byte[] b = page.getBytes(StandardCharsets.UTF_8);
      // Pages default to text/html, while the download keeps its octet-stream type.
      if (!x.getResponseHeaders().containsKey("Content-Type")) x.getResponseHeaders().add("Content-Type", "text/html");
      // The declared length is the UTF-8 byte count, not the character count, so the body matches
      // the header.
      x.sendResponseHeaders(200, b.length);
      try (OutputStream o = x.getResponseBody()) { o.write(b); }
    });
    server.start();
    base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    PAGES.put("/a.html", "<html><head><title>A</title></head><body>first <a href='b.html'>b</a><script>window.status = 'status A'</script></body></html>");
    PAGES.put("/b.html", "<html><head><title>B</title></head><body>second</body></html>");
    // The browser implementation is pre-initialized once, with no options, before any view is
    // created.
    new BJxWebBrowserImpl().preInitialize(new HashMap<>());
  }

  /** A view with a web-browser widget, as Workbench's web browser view. */
  public static class View extends BWbView
  {
    final BWebBrowser browser = new BWebBrowser();
    /**
     * The browser widget becomes the view's "browser" child and is sized so pages lay out and
     * paint.
     */
    View() { add("browser", browser); impl().setSize(800, 600); }
    BJxWebBrowserImpl impl() { return (BJxWebBrowserImpl)browser.getImpl(); }
    /**
     * The raw JxBrowser instance is reached through the Swing BrowserView that the implementation
     * exposes.
     */
    Browser jx() { return ((BrowserView)impl().getSwingContent()).getBrowser(); }
    protected void doLoadValue(BObject v, Context cx) { browser.load(v, cx); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(View.class);
  }

  static View open(BWbShell shell, String ord) throws Exception
  {
    View v = new View();
    go(shell, v, ord);
    return v;
  }

  static void go(BWbShell shell, View v, String ord) throws Exception
  {
    // The load count is read before the hyperlink so that waitLoad sees only loads that come after
    // it.
    int n = v.browser.getLoadCount();
    shell.hyperlink(v, BOrd.make(ord));
    waitLoad(v, n);
  }

  static void waitLoad(View v, int before) throws InterruptedException
  {
    // Polls up to 200 times at 25 ms, about 5 seconds; on timeout it returns without failing,
    // leaving the test's assertions to catch it.
    for (int i = 0; i < 200 && v.browser.getLoadCount() <= before; i++) Thread.sleep(25);
    // The empty runnable is queued on the Swing event thread and not awaited; the 50 ms sleep
    // gives pending UI updates time to land.
    javax.swing.SwingUtilities.invokeLater(() -> {});
    Thread.sleep(50);
  }

  static void until(java.util.function.BooleanSupplier c) throws InterruptedException
  {
    // Uses the same 5-second bound as waitLoad and also returns silently on timeout.
    for (int i = 0; i < 200 && !c.getAsBoolean(); i++) Thread.sleep(25);
  }
}
