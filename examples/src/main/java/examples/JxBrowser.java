// Does Workbench's part for 007_browser: makes web-browser widgets with the Chromium (JxBrowser) engine, mounts them in
// Workbench windows and drives them as a user would against pages served from a local HTTP server on 127.0.0.1.
package examples;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.BrowserView;
import com.tridium.jx.browser.BJxWebBrowserImpl;
import com.tridium.jx.browser.interop.JxBroadcastChannel;
import com.tridium.pdf.gx.PdfGraphics;
import com.tridium.workbench.web.browser.BWebBrowser;
import com.tridium.workbench.web.browser.IJs;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieStore;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.baja.naming.BOrd;
import javax.baja.pdf.PdfOp;
import javax.baja.sys.BObject;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BDialog;
import javax.baja.ui.BProgressDialog;
import javax.baja.ui.file.BFileChooser;
import javax.baja.workbench.BWbShell;
import javax.baja.workbench.view.BWbView;

/**
 * Usage: JxBrowser &lt;job&gt;, job one of load, module, js, cookies, dialogs, downloads, popups, pdf, spy, crash, all.
 */
public class JxBrowser
{
  public static void main(String[] args) throws Exception
  {
    // Both properties keep a value given on the command line and fall back to headless mode and 2
    // otherwise.
    System.setProperty("java.awt.headless", System.getProperty("java.awt.headless", "true"));
    System.setProperty("niagara.jxbrowser.initialCacheSize", System.getProperty("niagara.jxbrowser.initialCacheSize", "2"));
    String job = args.length > 0 ? args[0] : "all";
    JxBrowser x = new JxBrowser();
    // "all" runs every job in this order; any other argument is taken as a single job name.
    List<String> jobs = job.equals("all") ? Arrays.asList("load", "module", "js", "cookies", "dialogs", "downloads", "popups", "pdf", "spy", "crash") : Arrays.asList(job);
    for (String j : jobs)
    {
      System.out.println("=== " + j + " ===");
      // Each name must match a no-argument method of this class; all jobs share one instance, so
      // the shell, server, console set and pooled flag carry over from job to job.
      x.getClass().getDeclaredMethod(j).invoke(x);
    }
    x.server.stop(0);
    System.exit(0);
  }

////////////////////////////////////////////////////////////////
// Jobs
////////////////////////////////////////////////////////////////

  void load() throws Exception
  {
    // open returns after the first page load.
    WebView v = open(base + "page1.html");
    show(v);
    System.out.println("user clicks the link to page 2");
    // The load count is read before the navigation starts, so waitLoad cannot miss a load that
    // finishes quickly.
    int n = v.browser.getLoadCount();
    v.impl().executeScriptAsync("location.href = 'page2.html'");
    waitLoad(v, n);
    show(v);
    System.out.println("Workbench history: " + v.browser.getHistory());
    System.out.println("back (Workbench hyperlinks the previous ord)");
    // Back and forward are done by hyperlinking the earlier ord again, not through the engine's
    // history.
    go(v, base + "page1.html");
    show(v);
    System.out.println("forward");
    go(v, base + "page2.html");
    show(v);
    System.out.println("page's own history.back()");
    n = v.browser.getLoadCount();
    v.impl().executeScriptAsync("history.back()");
    waitLoad(v, n);
    show(v);
    // The server's per-path counter shows whether reload fetched page1 again.
    int hits = server.hits("/page1.html");
    n = v.browser.getLoadCount();
    v.browser.reload();
    waitLoad(v, n);
    System.out.println("reload: server served page1 " + hits + " -> " + server.hits("/page1.html") + " times");
    System.out.println("pool: " + pool());
    System.out.println("close the view (the browser goes back to the pool), open another one");
    // Replacing the shell's content with an empty widget closes the web view; the pool counts
    // before and after show where its browser went.
    shell.setContent(new javax.baja.ui.BNullWidget());
    System.out.println("pool: " + pool());
    WebView w = open(base + "page2.html");
    System.out.println("new view shows " + w.browser.getTitle() + " in a browser taken from the pool");
    System.out.println("pool: " + pool());
  }

  void module() throws Exception
  {
    // A module: ord and the engine's https module address load the same page; the second goes
    // through go so the same view is reused.
    WebView v = open("module://examples/jxdemo/module-page.html");
    show(v);
    go(v, "https://workbench/module/examples/jxdemo/module-page.html");
    show(v);
    // The document's text is read directly from the engine, with whitespace collapsed.
    System.out.println("page: " + jx(v).getDocument().getDocumentElement().getTextContent().replaceAll("\\s+", " ").trim());
    System.out.println("the page links to a module:// address; the engine's load handler hands it to Workbench");
    v.impl().executeScriptAsync("location.href = 'module://examples/jxdemo/module-page.html'");
    // A fixed wait, since the module link is handed to Workbench and no load in this view is
    // awaited.
    Thread.sleep(500);
    System.out.println("Workbench hyperlinks: " + shell.getHyperlinks());
  }

  void js() throws Exception
  {
    WebView v = view(shell);
    // The functions are registered before the page is loaded into the view: wbDouble doubles a
    // number, wbUser returns a fixed name and wbLog prints its two arguments on the Java side.
    v.impl().registerFunction("wbDouble", (Function<Double, Double>)d -> d * 2);
    v.impl().registerSupplier("wbUser", () -> "admin");
    v.impl().<String, String>registerBiConsumer("wbLog", (a, b) -> System.out.println("  Java got wbLog(" + a + ", " + b + ")"));
    hyperlink(shell, v, base + "page1.html");
    // wbDouble(21) runs the Java function and gives 42.0.
    System.out.println("wbDouble(21) = " + v.impl().executeScript("wbDouble(21)").toDouble());
    System.out.println("wbUser() = " + v.impl().executeScript("wbUser()"));
    // Asynchronous, so the Java-side print may appear after the following lines.
    v.impl().executeScriptAsync("wbLog('title', document.title)");
    // The object literal comes back as an IJs handle whose properties are read and set from Java;
    // points has three elements.
    IJs ahu = v.impl().executeScript("({name: 'AHU-1', id: 7, points: ['sat', 'rat', 'oat']})");
    System.out.println("object: name=" + ahu.get("name") + " id=" + ahu.get("id").toInt() + " points=" + ahu.get("points").toArray().length
      + " first=" + ahu.get("points").get(0));
    ahu.set("enabled", true);
    // call invokes window.wbDouble with 5, giving 10.
    System.out.println("set enabled -> " + ahu.get("enabled").toBool() + "; window.wbDouble(5) via call = " + v.impl().executeScript("window").call("wbDouble", 5).toInt());
    System.out.println("fromJsToString(document.title) = " + v.impl().fromJsToString(v.impl().executeScript("document.title")).orElse("-"));

    System.out.println("broadcast channel between two browser widgets (a second Workbench window)");
    // A second shell acts as a second Workbench window with its own browser widget.
    BWbShell shell2 = new BWbShell();
    WebView b = view(shell2);
    // The receiver is registered in window 2 under the channel's receive name before its page
    // loads; window 1 then posts on the 'alarms' channel.
    b.impl().<String, String>registerBiConsumer(JxBroadcastChannel.RECEIVE_FUNCTION, (ch, data) -> System.out.println("  window 2 received on '" + ch + "': " + data));
    hyperlink(shell2, b, base + "page2.html");
    v.impl().executeScript(JxBroadcastChannel.POST_FUNCTION + "('alarms', '{\"id\":7,\"state\":\"offnormal\"}')");
    // Waits so the receive callback can print before the job ends.
    Thread.sleep(300);
  }

  void cookies() throws Exception
  {
    WebView v = open(base + "page1.html");
    URI site = URI.create(base);
    // The cookie is set for the local site before the /cookies request, whose title echoes the
    // Cookie header the server got.
    v.impl().addCookie(site, "wbUser", "admin");
    go(v, base + "cookies");
    System.out.println("server saw: " + v.browser.getTitle());
    // A /cookies request without a query is answered with session=abc123 marked HttpOnly; its
    // value is read back through the widget.
    System.out.println("session cookie set by the server: " + v.impl().getCookieValue(site, "session").orElse("-"));
    System.out.println("wbUser=admin present: " + v.impl().isCookiePresent(site, "wbUser", "admin"));
    v.impl().removeCookie(site, "wbUser");
    System.out.println("after removeCookie, wbUser present: " + v.impl().isCookiePresent(site, "wbUser", "admin"));
    // The second request's title shows which cookies remain after the removal.
    go(v, base + "cookies");
    System.out.println("server saw: " + v.browser.getTitle());
    try
    {
      // the Web Start window does this (WbWebStartContentViewJX.wrapCookieManager): Java's downloads use the browser's cookies
      java.lang.reflect.Constructor<?> c = Class.forName("JxBrowserCookieStore").getDeclaredConstructor(Browser.class);
      c.setAccessible(true);
      CookieHandler.setDefault(new java.net.CookieManager((CookieStore)c.newInstance(jx(v)), java.net.CookiePolicy.ACCEPT_ALL));
      // The query makes the server set download=done; the connection uses the CookieHandler just
      // installed, and the widget is then asked whether it sees that cookie.
      HttpURLConnection con = (HttpURLConnection)new URL(base + "cookies?download=1").openConnection();
      String body = new String(con.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
      // The regex drops everything up to <body> and from </body>, leaving the echoed Cookie
      // header.
      System.out.println("Java download through JxBrowserCookieStore, server saw: " + body.replaceAll("^.*<body>|</body>.*$", "").trim());
      System.out.println("cookie the download got, seen by the browser widget: download=" + v.impl().getCookieValue(site, "download").orElse("-"));
    }
    catch (ClassNotFoundException e) { System.out.println("(002_part is not on the class path: JxBrowserCookieStore skipped)"); }
  }

  void dialogs() throws Exception
  {
    BDialog.SHOWN.clear();
    // ANSWER is set to OK for the first load, when no USER hook is installed.
    BDialog.ANSWER = BDialog.OK;
    WebView v = open(base + "dialogs.html");
    System.out.println("user answers OK/Yes: page title " + v.browser.getTitle());
    // The hook presses No if the dialog offers it, else Cancel, else OK.
    BDialog.USER = d -> d.press((d.getButtons() & BDialog.NO) != 0 ? BDialog.NO : (d.getButtons() & BDialog.CANCEL) != 0 ? BDialog.CANCEL : BDialog.OK);
    int n = v.browser.getLoadCount();
    v.browser.reload();
    waitLoad(v, n);
    System.out.println("user answers Cancel/No: page title " + v.browser.getTitle());
    // Iterated under the list's own lock, the same one the downloads job takes while scanning it.
    synchronized (BDialog.SHOWN) { for (BDialog d : BDialog.SHOWN) System.out.println("  dialog " + d.getTitle() + ": " + d.getText() + " -> " + d.getAnswer()); }
    BDialog.USER = null;
  }

  void downloads() throws Exception
  {
    File dir = Files.createTempDirectory("jxdownloads").toFile();
    // The save chooser is answered with the temporary folder, so report.csv is expected there.
    BFileChooser.ANSWER_DIR = dir;
    BDialog.SHOWN.clear();
    WebView v = open(base + "page1.html");
    // report.csv is sent as an attachment, so the navigation becomes a download.
    v.impl().executeScriptAsync("location.href = 'report.csv'");
    File f = new File(dir, "report.csv");
    BProgressDialog p = null;
    // Polls SHOWN every 100 ms for up to 10 s for a progress dialog, then waits up to another 10 s
    // for it to close; if none appears p stays null and the second wait is skipped.
    for (int i = 0; i < 100 && p == null; i++)
    {
      Thread.sleep(100);
      synchronized (BDialog.SHOWN) { for (BDialog d : BDialog.SHOWN) if (d instanceof BProgressDialog) p = (BProgressDialog)d; }
    }
    for (int i = 0; i < 100 && p != null && !p.isClosed(); i++) Thread.sleep(100);
    System.out.println("save dialog: " + BFileChooser.SHOWN.get(BFileChooser.SHOWN.size() - 1).getDefaultFileName() + " in " + dir);
    if (p != null) System.out.println("progress dialog '" + p.getTitle() + "': " + p.getUpdates().size() + " updates, first " + p.getUpdates().get(0) + ", last " + p.getMessage() + " " + p.getPercent() + "%");
    System.out.println("saved " + f + ": " + f.length() + " bytes, first line " + Files.readAllLines(f.toPath()).get(0));
    // The engine's URL shows which page it stayed on, and the widget's error list is printed with
    // it.
    System.out.println("the engine stays on " + jx(v).getURL() + "; the widget's errors: " + v.browser.getErrors());
  }

  void popups() throws Exception
  {
    WebView v = open(base + "popup.html");
    // Fixed wait for the page's window.open to reach Workbench as a tab.
    Thread.sleep(300);
    System.out.println("Workbench tabs opened by the page's popups: " + shell.getTabs());
  }

  void pdf() throws Exception
  {
    WebView v = open(base + "page1.html");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // 841 by 595 points is an A4 page in landscape, 297 by 210 mm.
    v.impl().exportToNativePdf(new PdfOp(v.browser, out, 841, 595, null));
    // ISO-8859-1 maps each byte to one char, so the regexes can scan the binary PDF; the first 8
    // chars hold its header.
    String pdf = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    Matcher m = Pattern.compile("/MediaBox \\[([^\\]]+)\\]").matcher(pdf);
    System.out.println("native PDF export: " + out.size() + " bytes, " + pdf.substring(0, 8).trim() + ", page box " + (m.find() ? m.group(1) : "?"));
    // Prints each string drawn by a Tj text operator; . does not match line breaks, so each match
    // stays within one line.
    Matcher t = Pattern.compile("\\((.*)\\) Tj").matcher(pdf);
    while (t.find()) System.out.println("  text: " + t.group(1));
    PdfGraphics g = new PdfGraphics();
    // Paints the widget into PdfGraphics and counts the images it received.
    v.impl().paint(g);
    System.out.println("widget painted into PdfGraphics: " + g.getImages().size() + " image(s) (the stand-in renders a blank page)");
  }

  void spy() throws Exception
  {
    // A page is opened first so the spy page has a browser in use to list.
    open(base + "page1.html");
    WebView s = open("spy:/jxBrowser");
    System.out.println("spy page title: " + s.browser.getTitle());
    // One printed line per table row of the spy page.
    for (com.teamdev.jxbrowser.chromium.dom.DOMElement tr : jx(s).getDocument().getDocumentElement().findElements("tr"))
      System.out.println("  " + tr.getTextContent().replaceAll("\\s+", " ").trim());
    WebView c = open("spy:/jxBrowser/clearAllBrowserCaches");
    System.out.println("clear caches: " + jx(c).getDocument().getDocumentElement().findElements("b").get(0).getTextContent());
  }

  void crash() throws Exception
  {
    BDialog.SHOWN.clear();
    WebView v = open(base + "page1.html");
    int n = v.browser.getLoadCount();
    System.out.println("the engine's render process crashes (chrome://crash)");
    // Navigating to the engine's crash page crashes its render process; the loop polls up to 5 s
    // for the dialog Workbench shows.
    v.impl().executeScriptAsync("location.href = 'chrome://crash'");
    for (int i = 0; i < 50 && BDialog.last() == null; i++) Thread.sleep(100);
    BDialog d = BDialog.last();
    System.out.println("dialog " + (d == null ? "none" : d.getTitle() + ": " + d.getText() + " -> " + d.getAnswer()));
    // Waits for a load after the count taken before the crash, then prints the shell's refresh
    // count and the page the view now shows.
    waitLoad(v, n);
    System.out.println("refreshes: " + shell.getRefreshCount() + "; view reloaded: " + v.browser.getTitle() + " <" + v.browser.getLocation() + ">");
    System.out.println("pool after crash: " + pool());
  }

////////////////////////////////////////////////////////////////
// Workbench's part
////////////////////////////////////////////////////////////////

  /** A Workbench view showing a web-browser widget, as Workbench's web browser view does. */
  public static class WebView extends BWbView
  {
    public final BWebBrowser browser = new BWebBrowser();
    /**
     * Both the widget and its engine implementation are sized to 1024 by 768.
     */
    public WebView() { add("browser", browser); browser.setSize(1024, 768); ((javax.baja.ui.BWidget)browser.getImpl()).setSize(1024, 768); }
    BJxWebBrowserImpl impl() { return (BJxWebBrowserImpl)browser.getImpl(); }
    /**
     * Loading a value into the view passes the resolved object and context straight to the browser
     * widget.
     */
    protected void doLoadValue(BObject v, Context cx) { browser.load(v, cx); }
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(WebView.class);
  }

  WebView view(BWbShell s) throws Exception
  {
    WebView v = new WebView();
    // Pre-initialization runs once per JxBrowser instance, on the first view, guarded by the
    // pooled flag.
    if (!pooled)
    {
      Map<String, String> options = new HashMap<>();
      System.out.println("Workbench pre-initializes the engine: " + v.impl().preInitialize(options) + "; pool: " + pool());
      pooled = true;
    }
    return v;
  }

  WebView open(String ord) throws Exception
  {
    WebView v = view(shell);
    hyperlink(shell, v, ord);
    return v;
  }

  void hyperlink(BWbShell s, WebView v, String ord) throws Exception
  {
    int n = v.browser.getLoadCount();
    s.hyperlink(v, BOrd.make(ord));
    // add returns true only the first time an engine Browser is seen, so each engine gets one
    // console listener even when a pooled one is reused; the weak set lets discarded engines be
    // collected.
    if (consoles.add(jx(v))) jx(v).addConsoleListener(e -> System.out.println("  console: " + e.getMessage()));
    waitLoad(v, n);
  }

  void go(WebView v, String ord) throws Exception
  {
    int n = v.browser.getLoadCount();
    shell.hyperlink(v, BOrd.make(ord));
    waitLoad(v, n);
  }

  static void waitLoad(WebView v, int before) throws InterruptedException
  {
    // Waits up to 100 × 50 ms = 5 s for the load count to pass before, then 100 ms more; if no
    // load happens it returns quietly after about 5.1 s.
    for (int i = 0; i < 100 && v.browser.getLoadCount() <= before; i++) Thread.sleep(50);
    Thread.sleep(100);
  }

  static void show(WebView v)
  {
    System.out.println("widget: title '" + v.browser.getTitle() + "', location " + v.browser.getLocation() + ", status '" + v.browser.getStatusText() + "'");
  }

  /**
   * The engine Browser is reached through the Swing BrowserView the implementation returns.
   */
  static Browser jx(WebView v) { return ((BrowserView)v.impl().getSwingContent()).getBrowser(); }

  /** The engine's browser pool, as its spy page lists it. */
  String pool() throws Exception
  {
    String html = com.tridium.workbench.web.browser.BrowserUtil.createSpyHtml((javax.baja.spy.BSpy)BOrd.make("spy:/jxBrowser").get(), null);
    int inUse = 0, pooled = 0;
    // Matches rows with three adjacent Yes/No cells; a row with No in the second cell counts as in
    // use when the third is Yes and as pooled otherwise, and a row with Yes in the second cell is
    // skipped.
    Matcher m = Pattern.compile("<td[^>]*>(Yes|No)</td><td[^>]*>(Yes|No)</td><td[^>]*>(Yes|No)</td>").matcher(html);
    while (m.find()) if (m.group(2).equals("No")) { if (m.group(3).equals("Yes")) inUse++; else pooled++; }
    return inUse + " in use, " + pooled + " pooled";
  }

  final BWbShell shell = new BWbShell();
  /**
   * Weak-keyed set of the engines that already have a console listener.
   */
  final java.util.Set<Browser> consoles = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
  final Server server;
  final String base;
  /**
   * Becomes true once view() has pre-initialized the engine.
   */
  boolean pooled;

  JxBrowser() throws Exception
  {
    server = new Server();
    // Port 0 lets the system pick a free port, read back from the server's address to build base.
    base = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/";
    System.out.println("pages served at " + base);
  }

////////////////////////////////////////////////////////////////
// The web server the pages come from
////////////////////////////////////////////////////////////////

  static final class Server
  {
    Server() throws Exception
    {
      // Binds to the loopback address only; a backlog of 0 leaves the system default.
      http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      // One handler serves every path.
      http.createContext("/", this::handle);
      http.start();
    }

    /**
     * getOrDefault does not insert, so a path never requested gives 0 and leaves the map
     * unchanged.
     */
    int hits(String path) { return hits.getOrDefault(path, new AtomicInteger()).get(); }
    void stop(int d) { http.stop(d); }

    private void handle(HttpExchange x) throws java.io.IOException
    {
      String path = x.getRequestURI().getPath();
      // Counted before the switch, so requests that end in 404 are counted too.
      hits.computeIfAbsent(path, k -> new AtomicInteger()).incrementAndGet();
      // Without a Cookie header String.valueOf gives "null", which then appears in the /cookies
      // title.
      String cookie = String.valueOf(x.getRequestHeaders().getFirst("Cookie"));
      String html;
      switch (path)
      {
        case "/page1.html":
          html = "<html><head><title>Page One</title></head><body><h1>Building A</h1><p>Supply air 55.2 F, return air 72.1 F.</p>"
            + "<a href='page2.html'>Page two</a><script>window.status = 'Ready: page one'; console.log('page one loaded')</script></body></html>";
          break;
        case "/page2.html":
          html = "<html><head><title>Page Two</title></head><body><p>Second page</p><script>window.status = 'Ready: page two'</script></body></html>";
          break;
        case "/cookies":
          // A query string, as in ?download=1, gets download=done; a bare request gets the
          // HttpOnly session cookie.
          if (x.getRequestURI().getQuery() != null) x.getResponseHeaders().add("Set-Cookie", "download=done; Path=/");
          else x.getResponseHeaders().add("Set-Cookie", "session=abc123; Path=/; HttpOnly");
          html = "<html><head><title>Cookie: " + cookie + "</title></head><body>Cookie: " + cookie + "</body></html>";
          break;
        case "/dialogs.html":
          // The script runs alert, confirm and prompt in turn and writes both answers into the
          // title, which the dialogs job reads.
          html = "<html><head><title>Dialogs</title></head><body><script>alert('Saved 3 points');\n"
            + "var go = confirm('Delete the history?');\nvar name = prompt('Name of the new folder?', 'Folder1');\n"
            + "document.title = 'confirm ' + go + ', prompt ' + name;</script></body></html>";
          break;
        case "/popup.html":
          html = "<html><head><title>Popups</title></head><body><script>window.open('page2.html', 'details', 'width=400,height=300')</script></body></html>";
          break;
        case "/report.csv":
        {
          // Sent as an attachment so the browser treats it as a download.
          x.getResponseHeaders().add("Content-Type", "text/csv");
          x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"report.csv\"");
          StringBuilder sb = new StringBuilder("timestamp,value\n");
          // Each line is 19 or 20 bytes for a one- or two-digit minute, so with the 16-byte header
          // the body is 79346 bytes.
          for (int i = 0; i < 4000; i++) sb.append("2026-12-10T10:").append(i % 60).append(",").append(50 + i % 20).append('\n');
          byte[] b = sb.toString().getBytes(StandardCharsets.UTF_8);
          x.sendResponseHeaders(200, b.length);
          try (OutputStream o = x.getResponseBody())
          {
            // Ten writes, nine of 8192 bytes and one of 5618, each flushed and followed by 40 ms,
            // so the body arrives over time; an interrupt ends the response early.
            for (int i = 0; i < b.length; i += 8192)
            {
              o.write(b, i, Math.min(8192, b.length - i));
              o.flush();
              try { Thread.sleep(40); } catch (InterruptedException e) { return; }
            }
          }
          // Returns here because this case has already sent its own headers and body.
          return;
        }
        default:
          // -1 sends no response body, and the exchange is closed at once.
          x.sendResponseHeaders(404, -1);
          x.close();
          return;
      }
      // Every HTML case ends here: UTF-8 bytes with their exact length, the body closed by
      // try-with-resources.
      byte[] b = html.getBytes(StandardCharsets.UTF_8);
      x.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
      x.sendResponseHeaders(200, b.length);
      try (OutputStream o = x.getResponseBody()) { o.write(b); }
    }

    final HttpServer http;
    /**
     * A concurrent map with atomic counters, as the server's handler threads and the jobs reading
     * hits() both touch it.
     */
    private final Map<String, AtomicInteger> hits = new ConcurrentHashMap<>();
  }
}
