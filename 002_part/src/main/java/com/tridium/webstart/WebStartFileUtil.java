package com.tridium.webstart;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * File names for downloads started from the Web Start browser window.
 */
public final class WebStartFileUtil
{
  private WebStartFileUtil() {}

  /**
   * The name to save a download under: the Content-Disposition header's filename
   * (RFC 6266 filename* first, then filename), else the last segment of the URL's
   * path (or of the ord in a /ord?... query), decoded and without ord decorations.
   */
  public static String getDownloadFilename(URLConnection conn)
  {
    String name = fromContentDisposition(conn.getHeaderField("Content-Disposition"));
    return name != null ? name : fromUrl(conn.getURL());
  }

  /** The file name a Content-Disposition header value gives, or null. */
  public static String fromContentDisposition(String header)
  {
    if (header == null) return null;
    Matcher ext = EXT_NAME.matcher(header);
    if (ext.find())
    {
      String charset = ext.group(1).isEmpty() ? "UTF-8" : ext.group(1);
      try { return lastSegment(URLDecoder.decode(ext.group(2).replace("+", "%2B"), charset)); }
      catch (Exception ignore) { }
    }
    Matcher m = NAME.matcher(header);
    if (!m.find()) return null;
    String name = m.group(1) != null ? m.group(1).replace("\\\"", "\"") : m.group(2);
    name = lastSegment(name.trim());
    return name.isEmpty() ? null : name;
  }

  /** The file name a URL's path (or /ord?query) ends in. */
  public static String fromUrl(URL url)
  {
    String file = url.getPath();
    if ("/ord".equals(file) && url.getQuery() != null) file = url.getQuery();
    file = URLDecoder.decode(file.replace("+", "%2B"), StandardCharsets.UTF_8);
    int view = file.indexOf("|view:");
    if (view > -1) file = file.substring(0, view);
    file = lastSegment(file).replaceFirst("^file(:|-)(\\^\\^|!|\\^|~)", "");
    return file.isEmpty() ? "download" : file;
  }

  private static String lastSegment(String name)
  {
    int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
    return pos > -1 ? name.substring(pos + 1) : name;
  }

  private static final Pattern EXT_NAME = Pattern.compile("filename\\*\\s*=\\s*([\\w-]*)'[^']*'([^;\\s]+)", Pattern.CASE_INSENSITIVE);
  private static final Pattern NAME = Pattern.compile("filename\\s*=\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^;]+))", Pattern.CASE_INSENSITIVE);
}
