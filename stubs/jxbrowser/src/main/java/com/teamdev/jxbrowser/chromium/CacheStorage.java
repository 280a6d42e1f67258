// Stand-in for JxBrowser's CacheStorage: the HTTP bodies a context keeps (back and forward read them), cleared on demand.
package com.teamdev.jxbrowser.chromium;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheStorage
{
  public void clearCache() { cache.clear(); }
  public int size() { return cache.size(); }
  final Map<String, byte[][]> cache = new ConcurrentHashMap<>();
}
