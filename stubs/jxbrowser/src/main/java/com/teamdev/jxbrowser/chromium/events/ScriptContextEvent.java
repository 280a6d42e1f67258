// Stand-in for JxBrowser's ScriptContextEvent: a page's script context (its window) was made or dropped.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class ScriptContextEvent extends BrowserEvent
{
  public ScriptContextEvent(Browser b) { super(b); }
}
