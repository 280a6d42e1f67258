// Stand-in for JxBrowser's TitleEvent: the page title changed.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class TitleEvent extends BrowserEvent
{
  public TitleEvent(Browser b, String title) { super(b); this.title = title; }
  public String getTitle() { return title; }
  private final String title;
}
