// Stand-in for JxBrowser's load events: the frame (the stand-in loads main frames only) and URL of a load.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class LoadEvent extends BrowserEvent
{
  public LoadEvent(Browser browser, String url, boolean mainFrame) { super(browser); this.url = url; this.mainFrame = mainFrame; }
  public boolean isMainFrame() { return mainFrame; }
  public String toString() { return getClass().getSimpleName() + "[" + url + "]"; }
  final String url;
  private final boolean mainFrame;
}
