// Stand-in for JxBrowser's BrowserPreferences: the engine's switches, user agent, accept language and Chromium directory.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.util.Locale;

public final class BrowserPreferences
{
  private BrowserPreferences() {}
  /**
   * The switches are only stored in this stub. JxBrowser passes them to Chromium when the engine
   * starts.
   */
  public static void setChromiumSwitches(String... s) { switches = s.clone(); }
  public static String getChromiumDir() { return System.getProperty("jxbrowser.chromium.dir", new File(System.getProperty("java.io.tmpdir"), "JxBrowser").getPath()); }
  public static String getDefaultAcceptLanguage() { return Locale.getDefault().toLanguageTag() + "," + Locale.getDefault().getLanguage() + ";q=0.9"; }
  public static String getUserAgent() { return userAgent; }
  public static void setUserAgent(String ua) { userAgent = ua; }

  private static volatile String[] switches = new String[0];
  private static volatile String userAgent = "Mozilla/5.0 (X11; Linux) JxBrowser-stand-in Java/" + System.getProperty("java.version");
}
