// Stand-in for JxBrowser's LoadParams: a navigation the page starts, offered to the LoadHandler.
package com.teamdev.jxbrowser.chromium;

public class LoadParams
{
  public LoadParams(Browser browser, String url) { this.browser = browser; this.url = url; }
  public String getURL() { return url; }
  private final Browser browser;
  private final String url;
}
