// Stand-in for JxBrowser's RenderEvent: news of the browser's render process.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

public class RenderEvent extends BrowserEvent
{
  public enum TerminationStatus { NORMAL_TERMINATION, ABNORMAL_TERMINATION, PROCESS_WAS_KILLED, PROCESS_CRASHED }
  public RenderEvent(Browser b, TerminationStatus status) { super(b); this.status = status; }
  public String toString() { return "RenderEvent[" + status + ", " + getBrowser().getURL() + "]"; }
  private final TerminationStatus status;
}
