// Stand-in for JxBrowser's StartLoadingEvent: a frame starts loading.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StartLoadingEvent extends LoadEvent
{
  public StartLoadingEvent(Browser b, String url, boolean mainFrame, boolean sameDocument) { super(b, url, mainFrame); this.sameDocument = sameDocument; }
  public boolean isSameDocument() { return sameDocument; }
  private final boolean sameDocument;
}
