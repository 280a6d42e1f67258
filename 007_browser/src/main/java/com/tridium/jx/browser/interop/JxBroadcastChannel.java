package com.tridium.jx.browser.interop;

import com.tridium.workbench.web.browser.BIWebBrowserImpl;
import com.tridium.workbench.web.browser.interop.BroadcastChannel;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * BroadcastChannel between the pages of Chromium browser widgets: each attached browser gets the
 * Java function niagaraBroadcastChannel_post(channel, data) and, injected after every page load, a
 * window.BroadcastChannel whose postMessage calls it; a posted message is handed to every other
 * attached browser by calling its page's niagaraBroadcastChannel_receive(channel, data).
 */
public final class JxBroadcastChannel
  implements BroadcastChannel
{
  public static final String POST_FUNCTION = "niagaraBroadcastChannel_post";
  public static final String RECEIVE_FUNCTION = "niagaraBroadcastChannel_receive";
  static final String SCRIPT = "broadcastChannel.js";

  @Override
  public void attach(BIWebBrowserImpl browser)
  {
    boolean added;
    synchronized (attached) { added = attached.add(browser); }
    if (added)
    {
      browser.<String, String>registerBiConsumer(POST_FUNCTION, (channel, data) -> broadcast(browser, channel, data));
    }
  }

  @Override
  public void detach(BIWebBrowserImpl browser)
  {
    synchronized (attached) { attached.remove(browser); }
  }

  @Override
  public void injectBroadcastJs(BIWebBrowserImpl browser) throws IOException
  {
    browser.executeScriptAsync(getScript());
  }

  /** Hands a message posted in one browser to the pages of all other attached browsers. */
  public void broadcast(BIWebBrowserImpl from, String channel, String data)
  {
    if (channel == null) return;
    String js = RECEIVE_FUNCTION + "(" + quote(channel) + ", " + quote(data == null ? "null" : data) + ");";
    for (BIWebBrowserImpl to : getAttached())
    {
      if (to == from) continue;
      try
      {
        to.executeScriptAsync(js);
      }
      catch (RuntimeException e)
      {
        log.log(Level.WARNING, "Broadcast on " + channel + " not delivered", e);
      }
    }
  }

  public List<BIWebBrowserImpl> getAttached()
  {
    synchronized (attached) { return new ArrayList<>(attached); }
  }

  static String getScript() throws IOException
  {
    String js = script;
    if (js == null)
    {
      try (InputStream in = JxBroadcastChannel.class.getResourceAsStream(SCRIPT))
      {
        if (in == null) throw new IOException("Missing resource " + SCRIPT);
        script = js = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      }
    }
    return js;
  }

  /** A JavaScript string literal of s. */
  static String quote(String s)
  {
    StringBuilder sb = new StringBuilder("\"");
    for (char c : s.toCharArray())
    {
      switch (c)
      {
        case '"': sb.append("\\\""); break;
        case '\\': sb.append("\\\\"); break;
        case '\n': sb.append("\\n"); break;
        case '\r': sb.append("\\r"); break;
        case '\t': sb.append("\\t"); break;
        default:
          if (c < 0x20 || c == '\u2028' || c == '\u2029' || c == '<') sb.append(String.format("\\u%04x", (int)c));
          else sb.append(c);
      }
    }
    return sb.append('"').toString();
  }

  private static final Logger log = Logger.getLogger("webBrowser");
  private static volatile String script;
  private final Set<BIWebBrowserImpl> attached = Collections.newSetFromMap(new WeakHashMap<>());
}
