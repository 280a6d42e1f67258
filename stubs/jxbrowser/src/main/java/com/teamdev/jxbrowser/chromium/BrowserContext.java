// Stand-in for JxBrowser's BrowserContext: a profile (data directory) whose browsers share cookies, cache and protocol handlers.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class BrowserContext
{
  public BrowserContext(BrowserContextParams params)
  {
    this.dataDir = params.getStorageDirectory();
    this.identifier = "context" + IDS.incrementAndGet();
    this.cookies = new CookieStorage(new File(dataDir, "Cookies"));
  }

  public static synchronized BrowserContext defaultContext()
  {
    if (DEFAULT == null)
      DEFAULT = new BrowserContext(new BrowserContextParams(new File(System.getProperty("java.io.tmpdir"), "JxBrowser" + File.separator + "data").getPath()));
    return DEFAULT;
  }

  public String getDataDir() { return dataDir; }
  public String getCacheDir() { return new File(dataDir, "Cache").getPath(); }
  public String getMemoryDir() { return new File(dataDir, "Memory").getPath(); }
  public String getIdentifier() { return identifier; }
  public ProtocolService getProtocolService() { return protocolService; }
  public NetworkService getNetworkService() { return networkService; }
  CookieStorage getCookieStorage() { return cookies; }
  CacheStorage getCacheStorage() { return cache; }

  private static BrowserContext DEFAULT;
  private static final AtomicInteger IDS = new AtomicInteger();
  private final String dataDir, identifier;
  private final ProtocolService protocolService = new ProtocolService();
  private final NetworkService networkService = new NetworkService();
  private final CookieStorage cookies;
  private final CacheStorage cache = new CacheStorage();
}
