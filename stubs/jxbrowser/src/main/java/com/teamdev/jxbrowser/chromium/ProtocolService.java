// Stand-in for JxBrowser's ProtocolService: the protocol handlers of a browser context, by scheme.
package com.teamdev.jxbrowser.chromium;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProtocolService
{
  public void setProtocolHandler(String scheme, ProtocolHandler handler)
  {
    if (handler == null) handlers.remove(scheme); else handlers.put(scheme, handler);
  }
  public ProtocolHandler getProtocolHandler(String scheme) { return handlers.get(scheme); }
  private final Map<String, ProtocolHandler> handlers = new ConcurrentHashMap<>();
}
