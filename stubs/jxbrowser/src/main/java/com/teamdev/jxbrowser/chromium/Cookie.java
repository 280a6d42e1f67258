// Stand-in for JxBrowser's Cookie: a cookie, times in microseconds since the epoch.
package com.teamdev.jxbrowser.chromium;

public interface Cookie
{
  String getName();
  String getValue();
  String getDomain();
  String getPath();
  long getCreationTime();
  long getExpirationTime();
  boolean isSecure();
  boolean isHTTPOnly();
  boolean isSession();
}
