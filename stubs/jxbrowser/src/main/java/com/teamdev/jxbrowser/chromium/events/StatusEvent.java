// Stand-in for JxBrowser's StatusEvent: the status text changed.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class StatusEvent extends BrowserEvent
{
  public StatusEvent(Browser b, String text) { super(b); this.text = text; }
  public String getText() { return text; }
  private final String text;
}
