// Stand-in for JxBrowser's ReloadPostDataParams: the "send the form again?" question on reload.
package com.teamdev.jxbrowser.chromium;

public class ReloadPostDataParams
{
  public ReloadPostDataParams(Browser browser) { this.browser = browser; }
  private final Browser browser;
}
