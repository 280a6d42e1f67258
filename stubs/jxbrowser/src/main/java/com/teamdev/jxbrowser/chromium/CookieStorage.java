// Stand-in for JxBrowser's CookieStorage: a context's cookies, matched to URLs by host, path and scheme; save() writes the lasting ones to the data directory.
package com.teamdev.jxbrowser.chromium;

import java.io.File;
import java.io.IOException;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class CookieStorage
{
  CookieStorage(File file)
  {
    this.file = file;
    try
    {
      if (file.exists())
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8))
        {
          String[] f = line.split("\t", -1);
          if (f.length == 8) cookies.add(new Entry(f[0], f[1], f[2], f[3], Long.parseLong(f[4]), Long.parseLong(f[5]), Boolean.parseBoolean(f[6]), Boolean.parseBoolean(f[7]), false));
        }
    }
    catch (IOException | RuntimeException e) { LoggerProvider.LOG.warning("Cannot read cookies " + file + ": " + e); }
  }

  public synchronized List<Cookie> getAllCookies()
  {
    purge();
    return new ArrayList<>(cookies);
  }

  /** The cookies a request to url would send. */
  public synchronized List<Cookie> getAllCookies(String url)
  {
    purge();
    URI u = URI.create(url);
    String host = u.getHost() == null ? "" : u.getHost().toLowerCase();
    String path = u.getPath() == null || u.getPath().isEmpty() ? "/" : u.getPath();
    boolean secure = "https".equalsIgnoreCase(u.getScheme());
    // Matching differs from Chromium in two ways. A cookie set without a domain takes the URL's
    // host, yet is still sent to that host's subdomains, where Chromium keeps such host-only
    // cookies to the exact host. Path matching is a bare prefix test, so path /a also matches /ab,
    // where Chromium requires the match to end at a slash or at the end of the path.
    return cookies.stream().filter(c -> domainMatches(c.domain, host) && path.startsWith(c.path) && (!c.secure || secure)).collect(Collectors.toList());
  }

  public boolean setSessionCookie(String url, String name, String value, String domain, String path, boolean secure, boolean httpOnly)
  {
    return put(url, name, value, domain, path, 0, secure, httpOnly, true);
  }

  public boolean setCookie(String url, String name, String value, String domain, String path, long expirationTime, boolean secure, boolean httpOnly)
  {
    return put(url, name, value, domain, path, expirationTime, secure, httpOnly, false);
  }

  public synchronized boolean delete(Cookie cookie)
  {
    return cookies.removeIf(c -> c.name.equals(cookie.getName()) && c.domain.equalsIgnoreCase(norm(cookie.getDomain())) && c.path.equals(cookie.getPath() == null ? "/" : cookie.getPath()));
  }

  public synchronized int deleteAll()
  {
    int n = cookies.size();
    cookies.clear();
    return n;
  }

  /** Writes the cookies that outlive the session to the context's data directory. */
  public synchronized void save()
  {
    StringBuilder sb = new StringBuilder();
    for (Entry c : cookies)
      if (!c.session) sb.append(String.join("\t", c.name, c.value, c.domain, c.path, "" + c.created, "" + c.expires, "" + c.secure, "" + c.httpOnly)).append('\n');
    try
    {
      file.getParentFile().mkdirs();
      Files.write(file.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
    }
    catch (IOException e) { LoggerProvider.LOG.warning("Cannot save cookies " + file + ": " + e); }
  }

  /** Takes the cookies of a Set-Cookie header the server at url sent. */
  void setFromHeader(String url, String header)
  {
    for (HttpCookie h : HttpCookie.parse(header))
    {
      String path = h.getPath() == null ? "/" : h.getPath();
      if (h.getMaxAge() == 0) { delete(new Entry(h.getName(), "", h.getDomain() == null ? URI.create(url).getHost() : h.getDomain(), path, 0, 0, false, false, true)); continue; }
      long exp = h.getMaxAge() < 0 ? 0 : System.currentTimeMillis() * 1000 + h.getMaxAge() * 1000000L;
      put(url, h.getName(), h.getValue(), h.getDomain(), path, exp, h.getSecure(), h.isHttpOnly(), h.getMaxAge() < 0);
    }
  }

  private synchronized boolean put(String url, String name, String value, String domain, String path, long exp, boolean secure, boolean httpOnly, boolean session)
  {
    String d = domain == null || domain.isEmpty() ? URI.create(url).getHost() : domain;
    if (d == null) return false;
    Entry e = new Entry(name, value, norm(d), path == null || path.isEmpty() ? "/" : path, System.currentTimeMillis() * 1000, exp, secure, httpOnly, session);
    delete(e);
    cookies.add(e);
    return true;
  }

  private void purge()
  {
    long now = System.currentTimeMillis() * 1000;
    cookies.removeIf(c -> !c.session && c.expires < now);
  }

  private static String norm(String d) { d = d == null ? "" : d.toLowerCase(); return d.startsWith(".") ? d.substring(1) : d; }
  private static boolean domainMatches(String domain, String host) { return host.equals(domain) || host.endsWith("." + domain); }

  private static final class Entry implements Cookie
  {
    Entry(String name, String value, String domain, String path, long created, long expires, boolean secure, boolean httpOnly, boolean session)
    {
      this.name = name; this.value = value; this.domain = domain; this.path = path; this.created = created;
      this.expires = expires; this.secure = secure; this.httpOnly = httpOnly; this.session = session;
    }
    public String getName() { return name; }
    public String getValue() { return value; }
    public String getDomain() { return domain; }
    public String getPath() { return path; }
    public long getCreationTime() { return created; }
    public long getExpirationTime() { return expires; }
    public boolean isSecure() { return secure; }
    public boolean isHTTPOnly() { return httpOnly; }
    public boolean isSession() { return session; }
    public String toString() { return name + "=" + value + "; domain=" + domain + "; path=" + path; }
    final String name, value, domain, path;
    final long created, expires;
    final boolean secure, httpOnly, session;
  }

  private final List<Entry> cookies = new ArrayList<>();
  private final File file;
}
