// Stand-in for JxBrowser's NetError: the Chromium network errors the stand-in reports.
package com.teamdev.jxbrowser.chromium.events;

public enum NetError
{
  FAILED(-2), ABORTED(-3), FILE_NOT_FOUND(-6), TIMED_OUT(-7), CONNECTION_REFUSED(-102), NAME_NOT_RESOLVED(-105), UNKNOWN_URL_SCHEME(-302), INVALID_RESPONSE(-320);

  NetError(int code) { this.code = code; }
  private final int code;
}
