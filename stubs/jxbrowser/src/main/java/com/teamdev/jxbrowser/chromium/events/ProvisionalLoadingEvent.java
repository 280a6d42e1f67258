// Stand-in for JxBrowser's ProvisionalLoadingEvent: a frame's new URL, before its content arrives.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class ProvisionalLoadingEvent extends LoadEvent
{
  public ProvisionalLoadingEvent(Browser b, String url, boolean mainFrame, boolean sameDocument) { super(b, url, mainFrame); this.sameDocument = sameDocument; }
  public String getURL() { return url; }
  public boolean isSameDocument() { return sameDocument; }
  private final boolean sameDocument;
}
