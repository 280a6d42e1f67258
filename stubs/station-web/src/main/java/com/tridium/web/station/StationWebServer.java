// Stand-in for a Niagara station's web server: answers the Web Start and applet URLs (/webstart/*, /wb/*, pages, file downloads) from the files under classpath station/, on 127.0.0.1.
package com.tridium.web.station;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.jar.JarOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;

public class StationWebServer
{
  /**
   * Settings (system properties): station.port (default 8087), station.webstart
   * (false: the station refuses Web Start with 403), station.delayMs (pause after
   * every 1 KB written, to watch progress bars).
   */
  public static void main(String[] args) throws IOException
  {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("station.port", 8087);
    HttpServer server = start(port);
    System.out.println("station web server at http://127.0.0.1:" + server.getAddress().getPort() + "/");
  }

  public static HttpServer start(int port) throws IOException
  {
    // Binds only to the loopback address, on the port passed in (main defaults it to 8087), where
    // a station's web service listens on the network on its configured HTTP port.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", StationWebServer::handle);
    server.setExecutor(Executors.newCachedThreadPool());
    server.start();
    return server;
  }

  static void handle(HttpExchange x) throws IOException
  {
    try
    {
      String path = x.getRequestURI().getPath();
      Map<String, String> q = query(x.getRequestURI().getRawQuery());
      System.out.println("station: " + x.getRequestMethod() + " " + x.getRequestURI());
      if (path.equals("/")) path = "/index.html";

      if (path.equals("/webstart/webstartparams") && !Boolean.parseBoolean(System.getProperty("station.webstart", "true")))
        send(x, 403, "text/plain", file("/webstart/refused.txt"));
      else if (path.equals("/wb/killntokens"))
      {
        x.getResponseHeaders().add("Set-Cookie", "NTOKEN=; Max-Age=0; Path=/");
        send(x, 200, "text/plain", new byte[0]);
      }
      else if (path.equals("/wb/module")) sendOrMissing(x, moduleJar(q.get("name")), "application/java-archive");
      else if (path.equals("/wb/modulelist")) send(x, 200, "text/plain", moduleList());
      else if (path.equals("/wb/policy") || path.equals("/wb/sysprops")) sendOrMissing(x, file(path + "/" + safe(q.get("file"))), "text/plain");
      else if (path.equals("/wb/lexiconmodulelist")) sendOrMissing(x, file(path + "_" + safe(q.get("locale"))), "text/plain");
      else if (path.equals("/wb/tz")) sendOrMissing(x, jar(file("/wb/tz.xml"), "META-INF/timezones.xml"), "application/java-archive");
      else if (path.startsWith("/file/"))
      {
        byte[] b = file(path);
        if (b != null) x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + path.substring(6) + "\"");
        sendOrMissing(x, b, "application/octet-stream");
      }
      else if (path.endsWith(".jar")) sendOrMissing(x, jar(file(path.replaceFirst("\\.jar$", ".xml")), "META-INF/module.xml"), "application/java-archive");
      else sendOrMissing(x, file(path), contentType(path));
    }
    catch (Exception e)
    {
      e.printStackTrace();
      send(x, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
    }
    finally { x.close(); }
  }

  /** The bytes of station/&lt;path&gt; on the class path, or null. */
  static byte[] file(String path) throws IOException
  {
    if (path.contains("..")) return null;
    try (InputStream in = StationWebServer.class.getResourceAsStream("/station" + path))
    {
      return in == null ? null : in.readAllBytes();
    }
  }

  /** The jar of a module part: its station/modules/&lt;name&gt;.xml as META-INF/module.xml. */
  static byte[] moduleJar(String name) throws IOException
  {
    return name == null ? null : jar(file("/modules/" + safe(name) + ".xml"), "META-INF/module.xml");
  }

  /**
   * Builds a jar holding only the one given entry, stored uncompressed with a fixed time so the
   * same content always gives the same bytes and CRC; a real Niagara module jar also carries the
   * module's classes and resources.
   */
  static byte[] jar(byte[] content, String entry) throws IOException
  {
    if (content == null) return null;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (JarOutputStream jar = new JarOutputStream(bytes))
    {
      ZipEntry e = new ZipEntry(entry);
      e.setTime(BUILD_TIME);
      e.setMethod(ZipEntry.STORED);
      e.setSize(content.length);
      CRC32 crc = new CRC32();
      crc.update(content);
      e.setCrc(crc.getValue());
      jar.putNextEntry(e);
      jar.write(content);
      jar.closeEntry();
    }
    return bytes.toByteArray();
  }

  /** station/wb/modulelist (part=module;profile;version;buildTime) with each part jar's CRC appended. */
  static byte[] moduleList() throws IOException
  {
    StringBuilder sb = new StringBuilder();
    for (String line : new String(file("/wb/modulelist"), StandardCharsets.UTF_8).split("\n"))
    {
      int eq = line.indexOf('=');
      if (line.startsWith("#") || eq < 0) continue;
      CRC32 crc = new CRC32();
      crc.update(moduleJar(line.substring(0, eq).trim()));
      sb.append(line.trim()).append(';').append(crc.getValue()).append('\n');
    }
    return sb.toString().getBytes(StandardCharsets.UTF_8);
  }

  static void sendOrMissing(HttpExchange x, byte[] body, String type) throws IOException
  {
    if (body == null) send(x, 404, "text/plain", ("Not found: " + x.getRequestURI()).getBytes(StandardCharsets.UTF_8));
    else send(x, 200, type, body);
  }

  static void send(HttpExchange x, int code, String type, byte[] body) throws IOException
  {
    x.getResponseHeaders().add("Content-Type", type);
    x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
    if (body.length == 0) return;
    long delay = Long.getLong("station.delayMs", 0);
    try (OutputStream out = x.getResponseBody())
    {
      for (int off = 0; off < body.length; off += 1024)
      {
        out.write(body, off, Math.min(1024, body.length - off));
        out.flush();
        if (delay > 0) try { Thread.sleep(delay); } catch (InterruptedException e) { return; }
      }
    }
  }

  static String contentType(String path)
  {
    if (path.endsWith(".html")) return "text/html; charset=UTF-8";
    if (path.endsWith(".css")) return "text/css";
    if (path.endsWith(".js")) return "application/javascript";
    if (path.endsWith(".png") || path.equals("/webstart/app-icon")) return "image/png";
    return "text/plain; charset=UTF-8";
  }

  static Map<String, String> query(String raw)
  {
    Map<String, String> m = new HashMap<>();
    if (raw != null)
      for (String kv : raw.split("&"))
      {
        int eq = kv.indexOf('=');
        if (eq > 0) m.put(kv.substring(0, eq), URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
      }
    return m;
  }

  private static String safe(String s) { return s == null ? "" : s.replaceAll("[^\\w.-]", "_"); }

  private static final long BUILD_TIME = 1700000000000L;
}
