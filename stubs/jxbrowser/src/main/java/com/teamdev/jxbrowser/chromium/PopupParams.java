// Stand-in for JxBrowser's PopupParams: the URL and target name of a window the page opens.
package com.teamdev.jxbrowser.chromium;

public class PopupParams
{
  public PopupParams(String url, String targetName) { this.url = url; this.targetName = targetName; }
  public String getURL() { return url; }
  private final String url, targetName;
}
