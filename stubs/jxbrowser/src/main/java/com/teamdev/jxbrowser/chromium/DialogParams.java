// Stand-in for JxBrowser's DialogParams: the browser, page URL and message of a script dialog.
package com.teamdev.jxbrowser.chromium;

public class DialogParams
{
  public DialogParams(Browser browser, String url, String message) { this.browser = browser; this.url = url; this.message = message; }
  public String getURL() { return url; }
  public String getMessage() { return message; }
  private final Browser browser;
  private final String url, message;
}
