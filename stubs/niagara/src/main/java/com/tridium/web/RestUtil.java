// Stand-in for Niagara's com.tridium.web.RestUtil: matches a servlet request's path info against a pattern and hands out its segments.
package com.tridium.web;

import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RestUtil
{
  public RestUtil(HttpServletRequest req, HttpServletResponse resp) { this.req = req; this.resp = resp; }

  /** Whether the whole path info matches; its '/' segments are then available through get(). */
  public boolean matches(Pattern p)
  {
    String path = req.getPathInfo() == null ? "" : req.getPathInfo();
    if (!p.matcher(path).matches()) return false;
    segments = (path.startsWith("/") ? path.substring(1) : path).split("/");
    return true;
  }

  /** Segment i of the matched path ("/download/a/b": 0 is download, 1 is a, 2 is b). */
  public String get(int i) { return segments[i]; }

  public void respondNoCache()
  {
    resp.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
    resp.setHeader("Pragma", "no-cache");
    resp.setDateHeader("Expires", 0);
  }

  private final HttpServletRequest req;
  private final HttpServletResponse resp;
  private String[] segments = new String[0];
}
