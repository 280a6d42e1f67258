// Stand-in for JxBrowser's HttpHeaders: the headers of a response (names case-insensitive).
package com.teamdev.jxbrowser.chromium;

import java.util.Map;
import java.util.TreeMap;

public class HttpHeaders
{
  public void setHeader(String name, String value) { map.put(name, value); }
  public String getHeader(String name) { return map.get(name); }
  private final Map<String, String> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
}
