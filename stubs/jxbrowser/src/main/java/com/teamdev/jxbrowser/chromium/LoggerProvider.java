// Stand-in for JxBrowser's LoggerProvider: sets the level of the engine's logger.
package com.teamdev.jxbrowser.chromium;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LoggerProvider
{
  private LoggerProvider() {}
  public static void setLevel(Level level) { LOG.setLevel(level); }
  static final Logger LOG = Logger.getLogger("com.teamdev.jxbrowser");
}
