// Stand-in for JxBrowser's ConsoleEvent: a message of the page's console.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.Browser;

/**
 * Unlike JxBrowser, level is read only by toString.
 */
public class ConsoleEvent extends BrowserEvent
{
  public enum Level { DEBUG, LOG, WARNING, ERROR }
  public ConsoleEvent(Browser b, Level level, String message) { super(b); this.level = level; this.message = message; }
  public String getMessage() { return message; }
  public String toString() { return level + ": " + message; }
  private final Level level;
  private final String message;
}
