// Stand-in for JxBrowser's NavigationEntry: one page of a browser's history (the HTML of a loadHTML page is kept to go back to).
package com.teamdev.jxbrowser.chromium;

public class NavigationEntry
{
  NavigationEntry(String url, String originalUrl, String html) { this.url = url; this.originalUrl = originalUrl; this.html = html; }
  public String getURL() { return url; }
  public String getOriginalURL() { return originalUrl; }
  public String toString() { return url; }
  final String url, originalUrl, html;
  String title = "";
}
