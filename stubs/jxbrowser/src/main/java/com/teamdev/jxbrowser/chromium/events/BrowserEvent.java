// Stand-in for JxBrowser's BrowserEvent: an event of one browser.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;
import java.util.EventObject;

public class BrowserEvent extends EventObject
{
  public BrowserEvent(Browser browser) { super(browser); }
  public Browser getBrowser() { return (Browser)getSource(); }
}
