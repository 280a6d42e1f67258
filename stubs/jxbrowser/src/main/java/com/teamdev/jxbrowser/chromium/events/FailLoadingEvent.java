// Stand-in for JxBrowser's FailLoadingEvent: a frame's load failed, with Chromium's net error.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FailLoadingEvent extends LoadEvent
{
  public FailLoadingEvent(Browser b, String url, boolean mainFrame, NetError error, String description)
  {
    super(b, url, mainFrame);
    this.error = error;
    this.description = description;
  }
  public NetError getErrorCode() { return error; }
  public String getErrorDescription() { return description; }
  public String toString() { return "FailLoadingEvent[" + url + ": " + error + " " + description + "]"; }
  private final NetError error;
  private final String description;
}
