// Stand-in for JxBrowser's BrowserContextParams: the data directory of a context.
package com.teamdev.jxbrowser.chromium;

public class BrowserContextParams
{
  public BrowserContextParams(String dataDir) { this.dataDir = dataDir; }
  public String getStorageDirectory() { return dataDir; }
  private final String dataDir;
}
