// Stand-in for JxBrowser's Browser: loads a URL's content on its own thread through the context's protocol handlers,
// HTTP (java.net.http, with the context's cookies and cache), data:, file: and about:, keeps the history, reads the page's
// document, fires load/title/status/console/render events and hands dialogs, downloads, popups and print jobs to the
// registered handlers. It renders nothing and runs no script engine (see Script for the statements it reads).
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.events.ConsoleEvent;
import com.teamdev.jxbrowser.chromium.events.ConsoleListener;
import com.teamdev.jxbrowser.chromium.events.FailLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.LoadAdapter;
import com.teamdev.jxbrowser.chromium.events.LoadEvent;
import com.teamdev.jxbrowser.chromium.events.LoadListener;
import com.teamdev.jxbrowser.chromium.events.NetError;
import com.teamdev.jxbrowser.chromium.events.ProvisionalLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.RenderEvent;
import com.teamdev.jxbrowser.chromium.events.RenderListener;
import com.teamdev.jxbrowser.chromium.events.ScriptContextEvent;
import com.teamdev.jxbrowser.chromium.events.ScriptContextListener;
import com.teamdev.jxbrowser.chromium.events.StartLoadingEvent;
import com.teamdev.jxbrowser.chromium.events.StatusEvent;
import com.teamdev.jxbrowser.chromium.events.StatusListener;
import com.teamdev.jxbrowser.chromium.events.TitleEvent;
import com.teamdev.jxbrowser.chromium.events.TitleListener;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.logging.Level;

public class Browser
{
  public Browser() { this(BrowserType.LIGHTWEIGHT, BrowserContext.defaultContext()); }
  public Browser(BrowserContext context) { this(BrowserType.LIGHTWEIGHT, context); }

  public Browser(BrowserType type, BrowserContext context)
  {
    this.type = type;
    this.context = context;
    this.id = IDS.incrementAndGet();
    this.executor = Executors.newSingleThreadExecutor(r -> { Thread t = new Thread(r, "Chromium-" + id); t.setDaemon(true); return t; });
    this.window = newWindow();
  }

  public BrowserContext getContext() { return context; }
  public CookieStorage getCookieStorage() { return context.getCookieStorage(); }
  public CacheStorage getCacheStorage() { return context.getCacheStorage(); }
  public String getURL() { return url; }
  public boolean isLoading() { return loading; }
  public boolean isDisposed() { return disposed; }
  public DOMDocument getDocument() { return document; }
  public String getHTML() { return html; }
  public String getRemoteDebuggingURL() { return null; } // the stand-in runs no DevTools server

  public void dispose()
  {
    if (disposed) return;
    disposed = true;
    executor.shutdownNow();
  }

////////////////////////////////////////////////////////////////
// Handlers and listeners
////////////////////////////////////////////////////////////////

  public void setDialogHandler(DialogHandler h) { dialogHandler = h; }
  public void setDownloadHandler(DownloadHandler h) { downloadHandler = h; }
  public void setPopupHandler(PopupHandler h) { popupHandler = h; }
  public void setLoadHandler(LoadHandler h) { loadHandler = h; }
  public void setPrintHandler(PrintHandler h) { printHandler = h; }

  public void addLoadListener(LoadListener l) { loadListeners.add(l); }
  public void removeLoadListener(LoadListener l) { loadListeners.remove(l); }
  public void addTitleListener(TitleListener l) { titleListeners.add(l); }
  public void removeTitleListener(TitleListener l) { titleListeners.remove(l); }
  public void addStatusListener(StatusListener l) { statusListeners.add(l); }
  public void removeStatusListener(StatusListener l) { statusListeners.remove(l); }
  public void addConsoleListener(ConsoleListener l) { consoleListeners.add(l); }
  public void removeConsoleListener(ConsoleListener l) { consoleListeners.remove(l); }
  public void addRenderListener(RenderListener l) { renderListeners.add(l); }
  public void removeRenderListener(RenderListener l) { renderListeners.remove(l); }
  public void addScriptContextListener(ScriptContextListener l) { scriptListeners.add(l); }
  public void removeScriptContextListener(ScriptContextListener l) { scriptListeners.remove(l); }

////////////////////////////////////////////////////////////////
// Navigation
////////////////////////////////////////////////////////////////

  public void loadURL(String url) { navigate(url, null, -1, false, false); }
  public void loadHTML(String html) { navigate("about:blank", html, -1, false, false); }

  public boolean canGoBack() { return index > 0; }
  public boolean canGoForward() { return index < entries.size() - 1; }
  public void goBack() { if (canGoBack()) goToIndex(index - 1); }
  public void goForward() { if (canGoForward()) goToIndex(index + 1); }

  public void goToIndex(int i)
  {
    NavigationEntry e = entries.get(i);
    navigate(e.url, e.html, i, false, true);
  }

  public void reload() { reload(false); }
  /**
   * The checkForRepost argument is ignored in this stub: every reload re-requests the current
   * entry's URL, or re-uses its stored HTML, with no repost check, while Chromium can ask before
   * resubmitting form data.
   */
  public void reload(boolean checkForRepost)
  {
    if (index < 0) return;
    NavigationEntry e = entries.get(index);
    navigate(e.url, e.html, index, false, false);
  }

  public void stop()
  {
    Future<?> f = pending;
    if (f != null && loading) f.cancel(true);
  }

  public int getCurrentNavigationEntryIndex() { return index; }
  public int getNavigationEntryCount() { return entries.size(); }
  public NavigationEntry getNavigationEntryAtIndex(int i) { return entries.get(i); }

  /**
   * Zoom is only stored in this stub. Nothing is rendered, so zoomIn and zoomReset change no page,
   * while JxBrowser rescales the rendered page.
   */
  public void zoomIn() { zoom += 0.5; }
  public void zoomReset() { zoom = 0; }

  /** Runs fn (which starts a load), then waits until the main frame finishes or fails loading. */
  public static void invokeAndWaitFinishLoadingMainFrame(Browser browser, Callback<Browser> fn)
  {
    CountDownLatch done = new CountDownLatch(1);
    LoadListener l = new LoadAdapter()
    {
      public void onFinishLoadingFrame(com.teamdev.jxbrowser.chromium.events.FinishLoadingEvent e) { if (e.isMainFrame()) done.countDown(); }
      public void onFailLoadingFrame(FailLoadingEvent e) { if (e.isMainFrame()) done.countDown(); }
    };
    browser.addLoadListener(l);
    try
    {
      fn.invoke(browser);
      done.await(45, TimeUnit.SECONDS);
    }
    catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    finally { browser.removeLoadListener(l); }
  }

  private synchronized void navigate(String target, String content, int historyIndex, boolean fromPage, boolean useCache)
  {
    if (disposed) throw new IllegalStateException("Browser is disposed");
    Future<?> old = pending;
    if (old != null) old.cancel(true);
    int gen = ++generation;
    loading = true;
    pending = executor.submit(() -> load(gen, target, content, historyIndex, fromPage, useCache));
  }

  private void load(int gen, String target, String content, int historyIndex, boolean fromPage, boolean useCache)
  {
    String before = url;
    try
    {
      if (fromPage && loadHandler != null && loadHandler.onLoad(new LoadParams(this, target))) { done(gen); return; }
      fire(loadListeners, l -> l.onStartLoadingFrame(new StartLoadingEvent(this, target, true, false)));
      if (crashed) { crashed = false; fire(renderListeners, l -> l.onRenderCreated(new RenderEvent(this, RenderEvent.TerminationStatus.NORMAL_TERMINATION))); }
      if (target.equals("chrome://crash"))
      {
        crashed = true;
        done(gen);
        LoggerProvider.LOG.warning("Render process of browser " + id + " crashed");
        fire(renderListeners, l -> l.onRenderGone(new RenderEvent(this, RenderEvent.TerminationStatus.PROCESS_CRASHED)));
        return;
      }
      url = target;
      fire(loadListeners, l -> l.onProvisionalLoadingFrame(new ProvisionalLoadingEvent(this, target, true, false)));
      Page page = content != null ? new Page(target, "text/html", null, content.getBytes(StandardCharsets.UTF_8)) : fetch(target, useCache);
      if (gen != generation || Thread.interrupted()) throw new InterruptedException();
      if (page.isDownload())
      {
        url = before;
        download(page);
        done(gen);
        fail(target, NetError.ABORTED, "net::ERR_ABORTED");
        return;
      }
      commit(page, content, historyIndex);
      LoggerProvider.LOG.fine("Loaded " + page.url);
      done(gen);
      fire(loadListeners, l -> l.onDocumentLoadedInMainFrame(new LoadEvent(this, page.url, true)));
      fire(loadListeners, l -> l.onFinishLoadingFrame(new FinishLoadingEvent(this, page.url, true)));
    }
    catch (InterruptedException e)
    {
      url = before;
      done(gen);
      fail(target, NetError.ABORTED, "net::ERR_ABORTED");
    }
    catch (LoadError e)
    {
      done(gen);
      fail(target, e.error, e.getMessage());
    }
    catch (RuntimeException e)
    {
      LoggerProvider.LOG.log(Level.WARNING, "Load of " + target + " failed", e);
      done(gen);
      fail(target, NetError.FAILED, "net::ERR_FAILED");
    }
  }

  private void done(int gen) { if (gen == generation) loading = false; }
  private void fail(String target, NetError err, String desc) { fire(loadListeners, l -> l.onFailLoadingFrame(new FailLoadingEvent(this, target, true, err, desc))); }

  /** Makes the page current: history, document, title, a new script context with its inline scripts. */
  private void commit(Page page, String content, int historyIndex)
  {
    url = page.url;
    html = page.isHtml() ? new String(page.body, page.charset()) : "";
    document = new DOMDocument(html);
    synchronized (entries)
    {
      if (historyIndex >= 0) index = historyIndex;
      else
      {
        while (entries.size() > index + 1) entries.remove(entries.size() - 1);
        entries.add(new NavigationEntry(page.url, page.originalUrl, content));
        index = entries.size() - 1;
      }
    }
    String t = document.getTitle();
    title = t.isEmpty() ? (url.equals("about:blank") ? "about:blank" : url.replaceFirst("^[a-z]+://", "")) : t;
    entries.get(index).title = title;
    fire(titleListeners, l -> l.onTitleChange(new TitleEvent(this, title)));
    window = newWindow();
    fire(scriptListeners, l -> l.onScriptContextCreated(new ScriptContextEvent(this)));
    // Only inline scripts run here, and only once, at commit. A script element with a src
    // attribute is skipped and never fetched, while Chromium downloads and runs external scripts.
    for (DOMElement s : document.getDocumentElement().findElements("script"))
      if (!s.hasAttribute("src")) for (com.teamdev.jxbrowser.chromium.dom.DOMNode code : s.getChildren()) executeJavaScript(code.getNodeValue());
  }

////////////////////////////////////////////////////////////////
// Fetching
////////////////////////////////////////////////////////////////

  private Page fetch(String target, boolean useCache) throws LoadError, InterruptedException
  {
    URI u;
    try { u = new URI(target); }
    catch (Exception e) { throw new LoadError(NetError.FAILED, "net::ERR_INVALID_URL"); }
    String scheme = u.getScheme() == null ? "" : u.getScheme().toLowerCase();
    URLRequest req = new URLRequest(target, "GET");
    NetworkDelegate delegate = context.getNetworkService().getNetworkDelegate();
    if (delegate != null) delegate.onBeforeURLRequest(req);
    ProtocolHandler handler = context.getProtocolService().getProtocolHandler(scheme);
    URLResponse r = handler == null ? null : handler.onRequest(req);
    if (r != null)
    {
      if (r.getStatus() >= 400 && r.getData().length == 0) throw new LoadError(NetError.FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND");
      return new Page(target, r.getHeaders().getHeader("Content-Type"), r.getHeaders().getHeader("Content-Disposition"), r.getData());
    }
    switch (scheme)
    {
      case "about": return new Page(target, "text/html", null, new byte[0]);
      case "data":
      {
        String s = u.getRawSchemeSpecificPart();
        int comma = s.indexOf(',');
        String meta = s.substring(0, Math.max(comma, 0));
        String data = s.substring(comma + 1);
        byte[] body = meta.endsWith(";base64") ? Base64.getDecoder().decode(data) : URLDecoder.decode(data, StandardCharsets.UTF_8).getBytes(StandardCharsets.UTF_8);
        return new Page(target, meta.replace(";base64", "").isEmpty() ? "text/plain" : meta.replace(";base64", ""), null, body);
      }
      case "file":
        try
        {
          File f = new File(u);
          return new Page(target, Files.probeContentType(f.toPath()), null, Files.readAllBytes(f.toPath()));
        }
        catch (IOException | RuntimeException e) { throw new LoadError(NetError.FILE_NOT_FOUND, "net::ERR_FILE_NOT_FOUND"); }
      case "http": case "https": return http(target, useCache);
      default: throw new LoadError(NetError.UNKNOWN_URL_SCHEME, "net::ERR_UNKNOWN_URL_SCHEME");
    }
  }

  private Page http(String target, boolean useCache) throws LoadError, InterruptedException
  {
    // This cache keeps each 200 response's type and body with no expiry and no Cache-Control
    // check. It is read only on history moves, where useCache is true. An HTTP cache in Chromium
    // honours the response's caching headers instead.
    byte[][] cached = useCache ? context.getCacheStorage().cache.get(target) : null;
    if (cached != null) return new Page(target, new String(cached[0], StandardCharsets.UTF_8), null, cached[1]);
    String cur = target;
    try
    {
      // Ten hops are followed here, after which the load fails with net::ERR_TOO_MANY_REDIRECTS.
      // Chromium allows twenty.
      for (int hops = 0; hops < 10; hops++)
      {
        java.net.InetAddress.getByName(URI.create(cur).getHost());
        HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(cur)).GET().timeout(Duration.ofSeconds(60))
          .header("User-Agent", BrowserPreferences.getUserAgent())
          .header("Accept-Language", BrowserPreferences.getDefaultAcceptLanguage());
        StringBuilder cookies = new StringBuilder();
        for (Cookie c : getCookieStorage().getAllCookies(cur)) cookies.append(cookies.length() == 0 ? "" : "; ").append(c.getName()).append('=').append(c.getValue());
        if (cookies.length() > 0) b.header("Cookie", cookies.toString());
        HttpResponse<InputStream> r = HTTP.send(b.build(), HttpResponse.BodyHandlers.ofInputStream());
        for (String sc : r.headers().allValues("set-cookie")) getCookieStorage().setFromHeader(cur, sc);
        String location = r.headers().firstValue("location").orElse(null);
        if (r.statusCode() / 100 == 3 && location != null)
        {
          r.body().close();
          cur = URI.create(cur).resolve(location).toString();
          continue;
        }
        Page p = new Page(cur, r.headers().firstValue("content-type").orElse(null), r.headers().firstValue("content-disposition").orElse(null), null);
        p.originalUrl = target;
        p.length = r.headers().firstValueAsLong("content-length").orElse(-1);
        if (p.isDownload()) p.stream = r.body();
        else
        {
          try (InputStream in = r.body()) { p.body = in.readAllBytes(); }
          if (r.statusCode() == 200) context.getCacheStorage().cache.put(cur, new byte[][] { String.valueOf(p.type).getBytes(StandardCharsets.UTF_8), p.body });
        }
        return p;
      }
      throw new LoadError(NetError.FAILED, "net::ERR_TOO_MANY_REDIRECTS");
    }
    catch (ConnectException e)
    {
      if (e.getCause() instanceof java.nio.channels.UnresolvedAddressException) throw new LoadError(NetError.NAME_NOT_RESOLVED, "net::ERR_NAME_NOT_RESOLVED");
      throw new LoadError(NetError.CONNECTION_REFUSED, "net::ERR_CONNECTION_REFUSED");
    }
    catch (HttpTimeoutException e) { throw new LoadError(NetError.TIMED_OUT, "net::ERR_TIMED_OUT"); }
    catch (IOException e)
    {
      if (e.getCause() instanceof java.nio.channels.UnresolvedAddressException || e instanceof java.net.UnknownHostException)
        throw new LoadError(NetError.NAME_NOT_RESOLVED, "net::ERR_NAME_NOT_RESOLVED");
      throw new LoadError(NetError.FAILED, "net::ERR_FAILED (" + e + ")");
    }
    catch (IllegalArgumentException e) { throw new LoadError(NetError.FAILED, "net::ERR_INVALID_URL"); }
  }

  /** Offers a download to the handler on its own thread; an allowed one is written to its destination, with progress. */
  private void download(Page p)
  {
    String name = p.fileName();
    File dest = new File(new File(System.getProperty("user.home"), "Downloads"), name);
    DownloadItem item = new DownloadItem(p.url, dest, p.length >= 0 ? p.length : p.body != null ? p.body.length : -1);
    DownloadHandler h = downloadHandler;
    InputStream in = p.stream != null ? p.stream : new ByteArrayInputStream(p.body);
    Thread t = new Thread(() ->
    {
      if (h == null || !h.allowDownload(item))
      {
        try { in.close(); } catch (IOException ignore) {}
        return;
      }
      File f = item.getDestinationFile();
      long n = 0;
      try (InputStream src = in; OutputStream out = new FileOutputStream(f))
      {
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        byte[] buf = new byte[8192];
        for (int k; (k = src.read(buf)) > 0 && !item.isCanceled(); )
        {
          out.write(buf, 0, k);
          n += k;
          item.update(n, false);
        }
      }
      catch (IOException e) { LoggerProvider.LOG.warning("Download of " + p.url + " failed: " + e); item.cancel(); }
      if (item.isCanceled()) { f.delete(); item.update(n, false); }
      else item.update(n, true);
    }, "Download-" + name);
    t.setDaemon(true);
    t.start();
  }

  private static final class Page
  {
    Page(String url, String type, String disposition, byte[] body) { this.url = url; this.originalUrl = url; this.type = type; this.disposition = disposition; this.body = body; }

    boolean isDownload()
    {
      if (disposition != null && disposition.trim().toLowerCase().startsWith("attachment")) return true;
      String t = type == null ? "text/html" : type.toLowerCase();
      return !(t.startsWith("text/") || t.startsWith("image/") || t.contains("json") || t.contains("xml") || t.contains("javascript") || t.startsWith("application/pdf"));
    }

    /**
     * This stub treats text/plain (and a missing type) as HTML, so tags in a plain-text body are
     * parsed into the document. Chromium shows plain text literally.
     */
    boolean isHtml() { return type == null || type.toLowerCase().contains("html") || type.toLowerCase().startsWith("text/plain"); }

    java.nio.charset.Charset charset()
    {
      int i = type == null ? -1 : type.toLowerCase().indexOf("charset=");
      try { return i < 0 ? StandardCharsets.UTF_8 : java.nio.charset.Charset.forName(type.substring(i + 8).replace("\"", "").trim()); }
      catch (RuntimeException e) { return StandardCharsets.UTF_8; }
    }

    String fileName()
    {
      if (disposition != null)
      {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", java.util.regex.Pattern.CASE_INSENSITIVE).matcher(disposition);
        if (m.find()) return URLDecoder.decode(m.group(1), StandardCharsets.UTF_8);
      }
      String path = URI.create(url).getPath();
      String n = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
      return n.isEmpty() ? "download" : n;
    }

    final String url, type, disposition;
    String originalUrl;
    byte[] body;
    InputStream stream;
    long length = -1;
  }

  private static final class LoadError extends Exception
  {
    LoadError(NetError error, String desc) { super(desc); this.error = error; }
    final NetError error;
  }

////////////////////////////////////////////////////////////////
// Scripts
////////////////////////////////////////////////////////////////

  /** Runs statements in the page; errors go to the console, as in Chromium. */
  public void executeJavaScript(String js)
  {
    try { executeJavaScriptAndReturnValue(js); }
    catch (Script.ScriptException e) { console(ConsoleEvent.Level.ERROR, "Uncaught " + e.getMessage()); }
  }

  /** Runs statements in the page and answers the last value; see Script for what the stand-in reads. */
  public JSValue executeJavaScriptAndReturnValue(String js)
  {
    if (disposed) throw new IllegalStateException("Browser is disposed");
    synchronized (scriptLock) { return new Script(window, js == null ? "" : js).run(); }
  }

  private void console(ConsoleEvent.Level level, String msg) { fire(consoleListeners, l -> l.onMessage(new ConsoleEvent(this, level, msg))); }

  /** A page's window with the built-ins the stand-in answers. */
  private JSObject newWindow()
  {
    JSObject loc = new JSObject()
    {
      public JSValue getProperty(String n) { return n.equals("href") ? new JSString(url) : super.getProperty(n); }
      public boolean setProperty(String n, Object v) { if (n.equals("href")) { navigateFromPage(String.valueOf(JSValue.toJava(of(v)))); return true; } return super.setProperty(n, v); }
      public String toString() { return url; }
    };
    loc.setProperty("reload", (JSFunctionCallback)a -> { reload(); return null; });
    loc.setProperty("assign", (JSFunctionCallback)a -> { navigateFromPage(String.valueOf(a[0])); return null; });
    loc.setProperty("replace", (JSFunctionCallback)a -> { navigateFromPage(String.valueOf(a[0])); return null; });
    JSObject doc = new JSObject()
    {
      public JSValue getProperty(String n) { return n.equals("title") ? new JSString(title) : n.equals("URL") ? new JSString(url) : super.getProperty(n); }
      public boolean setProperty(String n, Object v)
      {
        if (!n.equals("title")) return super.setProperty(n, v);
        title = String.valueOf(JSValue.toJava(of(v)));
        fire(titleListeners, l -> l.onTitleChange(new TitleEvent(Browser.this, title)));
        return true;
      }
    };
    JSObject w = new JSObject()
    {
      public boolean setProperty(String n, Object v)
      {
        if (n.equals("location")) return loc.setProperty("href", v);
        if (n.equals("status"))
        {
          String text = String.valueOf(JSValue.toJava(of(v)));
          fire(statusListeners, l -> l.onStatusChange(new StatusEvent(Browser.this, text)));
        }
        return super.setProperty(n, v);
      }
    };
    w.setProperty("window", w);
    w.setProperty("self", w);
    w.props.put("location", loc);
    w.setProperty("document", doc);
    w.setProperty("alert", (JSFunctionCallback)a -> { DialogHandler h = dialogHandler; if (h != null) h.onAlert(new DialogParams(this, url, arg(a, 0))); return null; });
    w.setProperty("confirm", (JSFunctionCallback)a -> { DialogHandler h = dialogHandler; return h != null && h.onConfirmation(new DialogParams(this, url, arg(a, 0))) == CloseStatus.OK; });
    w.setProperty("prompt", (JSFunctionCallback)a ->
    {
      DialogHandler h = dialogHandler;
      PromptDialogParams p = new PromptDialogParams(this, url, arg(a, 0), arg(a, 1));
      return h != null && h.onPrompt(p) == CloseStatus.OK ? p.getPromptText() : null;
    });
    w.setProperty("open", (JSFunctionCallback)a -> { openPopup(arg(a, 0), arg(a, 1), arg(a, 2)); return null; });
    w.setProperty("print", (JSFunctionCallback)a -> { print(); return null; });
    JSObject console = new JSObject();
    for (String level : new String[] { "log", "info", "debug", "warn", "error" })
      console.setProperty(level, (JSFunctionCallback)a ->
      {
        StringBuilder sb = new StringBuilder();
        for (Object o : a) sb.append(sb.length() == 0 ? "" : " ").append(o);
        console(level.equals("warn") ? ConsoleEvent.Level.WARNING : level.equals("error") ? ConsoleEvent.Level.ERROR : level.equals("debug") ? ConsoleEvent.Level.DEBUG : ConsoleEvent.Level.LOG, sb.toString());
        return null;
      });
    w.setProperty("console", console);
    JSObject history = new JSObject();
    history.setProperty("back", (JSFunctionCallback)a -> { goBack(); return null; });
    history.setProperty("forward", (JSFunctionCallback)a -> { goForward(); return null; });
    history.setProperty("go", (JSFunctionCallback)a -> { int i = index + (a.length > 0 && a[0] instanceof Number ? ((Number)a[0]).intValue() : 0); if (i >= 0 && i < entries.size()) goToIndex(i); return null; });
    w.setProperty("history", history);
    JSObject nav = new JSObject();
    nav.setProperty("userAgent", BrowserPreferences.getUserAgent());
    w.setProperty("navigator", nav);
    JSObject object = new JSObject();
    JSFunctionCallback names = a -> new JSArray(a.length > 0 && a[0] instanceof JSObject ? ((JSObject)a[0]).getPropertyNames().stream().map(JSValue::of).collect(java.util.stream.Collectors.toList()) : new ArrayList<>());
    object.setProperty("keys", names);
    object.setProperty("getOwnPropertyNames", names);
    w.setProperty("Object", object);
    return w;
  }

  private static String arg(Object[] a, int i) { return a.length > i && a[i] != null ? String.valueOf(a[i]) : ""; }

  private void navigateFromPage(String target)
  {
    String abs = url.startsWith("http") || url.startsWith("file") ? URI.create(url).resolve(target).toString() : target;
    navigate(abs, null, -1, true, false);
  }

  /** window.open: a named window already open loads the URL; else the popup handler gives a container for a new browser. */
  private void openPopup(String target, String name, String features)
  {
    String abs = target.isEmpty() ? "about:blank" : url.startsWith("http") ? URI.create(url).resolve(target).toString() : target;
    Browser named = name.isEmpty() || name.equals("_blank") ? null : popups.get(name);
    if (named != null && !named.isDisposed()) { named.loadURL(abs); return; }
    PopupHandler h = popupHandler;
    PopupContainer container = h == null ? null : h.handlePopup(new PopupParams(abs, name));
    if (container == null) { console(ConsoleEvent.Level.LOG, "Popup " + abs + " not opened"); return; }
    Map<String, Integer> f = new HashMap<>();
    for (String kv : features.split(","))
    {
      String[] p = kv.split("=");
      if (p.length == 2) try { f.put(p[0].trim(), Integer.parseInt(p[1].trim())); } catch (NumberFormatException ignore) {}
    }
    Browser popup = new Browser(type, context);
    if (!name.isEmpty() && !name.equals("_blank")) popups.put(name, popup);
    container.insertBrowser(popup, new Rectangle(f.getOrDefault("left", 0), f.getOrDefault("top", 0), f.getOrDefault("width", 0), f.getOrDefault("height", 0)));
    // the container sets up its listeners on the UI thread: the popup's page loads after that
    javax.swing.SwingUtilities.invokeLater(() -> popup.loadURL(abs));
  }

////////////////////////////////////////////////////////////////
// Printing
////////////////////////////////////////////////////////////////

  /** Prints the page on the browser's thread: the print handler decides; print to PDF writes the page's text as PDF. */
  public void print()
  {
    executor.submit(() ->
    {
      PrintJob job = new PrintJob();
      PrintHandler h = printHandler;
      if (h == null || h.onPrint(job) != PrintStatus.CONTINUE) { job.done(false); return; }
      PrintSettings s = job.getPrintSettings();
      // This stub has no printer path. Any job that is not print to PDF with a file path ends with
      // done(false) and a console warning, while JxBrowser would send it to a system printer.
      if (!s.isPrintToPDF() || s.getPDFFilePath() == null) { console(ConsoleEvent.Level.WARNING, "No printer in the stand-in"); job.done(false); return; }
      try (OutputStream out = new FileOutputStream(s.getPDFFilePath()))
      {
        List<DOMElement> body = document.getDocumentElement().findElements("body");
        String text = (body.isEmpty() ? document.getDocumentElement() : body.get(0)).getTextContent().replaceAll("\\s+", " ").trim();
        // The PDF holds only the title and the body's text, with runs of whitespace collapsed to
        // single spaces. It has no layout, styles or images, while Chromium's print to PDF renders
        // the page itself.
        Pdf.write(out, title, text, s.getPaperSize(), s.isLandscape());
        job.done(true);
      }
      catch (IOException e) { LoggerProvider.LOG.warning("Print to PDF failed: " + e); job.done(false); }
    });
  }

////////////////////////////////////////////////////////////////
// Support
////////////////////////////////////////////////////////////////

  private <L> void fire(List<L> listeners, Consumer<L> call)
  {
    for (L l : listeners)
    {
      try { call.accept(l); }
      catch (RuntimeException e) { LoggerProvider.LOG.log(Level.WARNING, "Listener failed", e); }
    }
  }

  public String toString() { return "Browser " + id + " [" + url + "]"; }

  private static final AtomicInteger IDS = new AtomicInteger();
  private static final HttpClient HTTP = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NEVER).connectTimeout(Duration.ofSeconds(10)).build();

  private final int id;
  private final BrowserType type;
  private final BrowserContext context;
  private final ExecutorService executor;
  private final Object scriptLock = new Object();
  private volatile JSObject window;
  private volatile String url = "about:blank";
  private volatile String title = "about:blank";
  private volatile String html = "";
  private volatile DOMDocument document = new DOMDocument("");
  private volatile boolean loading, disposed, crashed;
  private volatile Future<?> pending;
  private volatile int generation;
  private volatile int index = -1;
  private volatile double zoom;
  private final List<NavigationEntry> entries = java.util.Collections.synchronizedList(new ArrayList<>());
  private final Map<String, Browser> popups = new java.util.concurrent.ConcurrentHashMap<>();

  private volatile DialogHandler dialogHandler;
  private volatile DownloadHandler downloadHandler;
  private volatile PopupHandler popupHandler;
  private volatile LoadHandler loadHandler;
  private volatile PrintHandler printHandler;
  private final List<LoadListener> loadListeners = new CopyOnWriteArrayList<>();
  private final List<TitleListener> titleListeners = new CopyOnWriteArrayList<>();
  private final List<StatusListener> statusListeners = new CopyOnWriteArrayList<>();
  private final List<ConsoleListener> consoleListeners = new CopyOnWriteArrayList<>();
  private final List<RenderListener> renderListeners = new CopyOnWriteArrayList<>();
  private final List<ScriptContextListener> scriptListeners = new CopyOnWriteArrayList<>();
}
