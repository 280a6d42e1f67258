// Stand-in for Niagara's com.tridium.workbench.web.browser.BrowserUtil: finds a widget's Workbench shell, writes a spy page
// as HTML and reads scheme, host and port from an ord.
package com.tridium.workbench.web.browser;

import java.io.StringWriter;
import java.net.URI;
import javax.baja.naming.BOrd;
import javax.baja.spy.BSpy;
import javax.baja.spy.SpyWriter;
import javax.baja.sys.BComplex;
import javax.baja.sys.Context;
import javax.baja.ui.BWidget;
import javax.baja.workbench.BWbShell;

public final class BrowserUtil
{
  private BrowserUtil() {}

  public static BWbShell findWbShell(BWidget w)
  {
    for (BComplex c = w; c != null; c = c.getParent()) if (c instanceof BWbShell) return (BWbShell)c;
    return null;
  }

  public static String createSpyHtml(BSpy spy, Context cx) throws Exception
  {
    StringWriter s = new StringWriter();
    SpyWriter out = new SpyWriter(s, spy.getPath());
    out.w("<html><head><title>Spy: ").safe(spy.getPath()).w("</title></head><body>\n");
    spy.getSpy().write(out);
    out.w("\n</body></html>");
    out.flush();
    return s.toString();
  }

  /** The ord's URL scheme ("http" for "http://..." or an ip:/fox: ord's host part), or null. */
  public static String getScheme(BOrd ord) { URI u = uri(ord); return u == null ? null : u.getScheme(); }
  public static String getHostname(BOrd ord) { URI u = uri(ord); return u == null ? null : u.getHost(); }

  public static Integer getPort(BOrd ord)
  {
    URI u = uri(ord);
    if (u == null) return null;
    if (u.getPort() >= 0) return u.getPort();
    return "https".equals(u.getScheme()) ? Integer.valueOf(443) : "http".equals(u.getScheme()) ? Integer.valueOf(80) : null;
  }

  /** The ord a context was resolved under: a BWbShell's active ord when the context is a widget, else none. */
  public static BOrd getActiveOrd(Context cx)
  {
    if (cx instanceof BWidget)
    {
      BWbShell shell = findWbShell((BWidget)cx);
      if (shell != null) return shell.getActiveOrd();
    }
    return BOrd.NULL;
  }

  private static URI uri(BOrd ord)
  {
    if (ord == null || ord.isNull()) return null;
    String s = ord.toString();
    if (s.startsWith("ip:"))
    {
      String[] parts = s.split("\\|");
      String host = parts[0].substring(3);
      String scheme = parts.length > 1 ? parts[1].substring(0, parts[1].indexOf(':')) : "fox";
      String port = parts.length > 1 && parts[1].matches("[a-z]+:\\d+") ? ":" + parts[1].substring(parts[1].indexOf(':') + 1) : "";
      s = scheme + "://" + host + port + "/";
    }
    try { URI u = new URI(s); return u.getScheme() == null ? null : u; }
    catch (Exception e) { return null; }
  }
}
