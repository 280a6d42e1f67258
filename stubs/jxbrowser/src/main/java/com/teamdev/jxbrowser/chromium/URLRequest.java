// Stand-in for JxBrowser's URLRequest: a request the engine makes.
package com.teamdev.jxbrowser.chromium;

public class URLRequest
{
  public URLRequest(String url, String method) { this.url = url; this.method = method; }
  public String getURL() { return url; }
  public String getMethod() { return method; }
  private final String url, method;
}
