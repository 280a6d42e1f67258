// Stand-in for JxBrowser's FinishLoadingEvent: a frame has loaded.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class FinishLoadingEvent extends LoadEvent
{
  public FinishLoadingEvent(Browser b, String url, boolean mainFrame) { super(b, url, mainFrame); }
}
