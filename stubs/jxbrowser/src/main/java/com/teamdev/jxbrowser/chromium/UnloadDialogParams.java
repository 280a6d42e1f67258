// Stand-in for JxBrowser's UnloadDialogParams: a page's "leave this page?" question.
package com.teamdev.jxbrowser.chromium;

public class UnloadDialogParams extends DialogParams
{
  public UnloadDialogParams(Browser browser, String url, String message) { super(browser, url, message); }
}
