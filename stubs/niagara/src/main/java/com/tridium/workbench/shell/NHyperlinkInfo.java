// Stand-in for Niagara's com.tridium.workbench.shell.NHyperlinkInfo: Workbench's cache of the views a hyperlink made, per view.
package com.tridium.workbench.shell;

import java.util.Map;
import java.util.WeakHashMap;
import javax.baja.workbench.view.BWbView;

public final class NHyperlinkInfo
{
  private NHyperlinkInfo() {}
  public static synchronized void cache(BWbView view, Object info) { CACHE.put(view, info); }
  public static synchronized void clearCache(BWbView view) { CACHE.remove(view); }
  private static final Map<BWbView, Object> CACHE = new WeakHashMap<>();
}
