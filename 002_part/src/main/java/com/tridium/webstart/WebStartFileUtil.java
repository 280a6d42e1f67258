package com.tridium.webstart;

import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names for downloads started from the Web Start browser window.
 */
public final class WebStartFileUtil
{
  private WebStartFileUtil() {}

  /**
   * The name to save a download under: the Content-Disposition header's filename,
   * else the last segment of the URL's path.
   */
  public static String getDownloadFilename(URLConnection conn)
  {
    String header = conn.getHeaderField("Content-Disposition");
    Matcher m = NAME.matcher(header != null ? header : "");
    if (m.find()) return m.group(1) != null ? m.group(1) : m.group(2).trim();
    String path = conn.getURL().getPath();
    return path.substring(path.lastIndexOf('/') + 1);
  }

  private static final Pattern NAME = Pattern.compile("filename\\s*=\\s*(?:\"([^\"]*)\"|([^;]+))", Pattern.CASE_INSENSITIVE);
}
