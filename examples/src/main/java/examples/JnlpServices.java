// Does Java Web Start's part for the Web Start examples: the javax.jnlp services (BasicService, DownloadService, IntegrationService) of an app launched from a station's codebase.
package examples;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import javax.jnlp.BasicService;
import javax.jnlp.DownloadService;
import javax.jnlp.DownloadServiceListener;
import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;
import javax.jnlp.UnavailableServiceException;

/**
 * One object serves all three javax.jnlp services, so lookup of any supported name returns this
 * same instance. Downloads are cached in a folder chosen by install.
 */
public class JnlpServices implements ServiceManagerStub, BasicService, DownloadService, IntegrationService
{
  /** Installs the services for an app whose JNLP codebase is the given station URL. */
  public static JnlpServices install(URL codeBase)
  {
    File cache = new File(System.getProperty("java.io.tmpdir"), "jnlp-cache/" + codeBase.getHost() + "_" + codeBase.getPort());
    JnlpServices s = new JnlpServices(codeBase, cache);
    // Once the stub is registered, ServiceManager.lookup calls go to this object's lookup.
    ServiceManager.setServiceManagerStub(s);
    return s;
  }

  public JnlpServices(URL codeBase, File cache) { this.codeBase = codeBase; this.cache = cache; }

  // ServiceManagerStub
  public Object lookup(String name) throws UnavailableServiceException
  {
    // Names must match exactly; any name not listed in getServiceNames throws
    // UnavailableServiceException.
    for (String n : getServiceNames()) if (n.equals(name)) return this;
    throw new UnavailableServiceException(name);
  }

  public String[] getServiceNames()
  {
    return new String[] { "javax.jnlp.BasicService", "javax.jnlp.DownloadService", "javax.jnlp.IntegrationService" };
  }

  // BasicService
  public URL getCodeBase() { return codeBase; }
  /**
   * Always reports being online.
   */
  public boolean isOffline() { return false; }
  /**
   * The browser counts as supported only when the Desktop API exists and supports BROWSE.
   */
  public boolean isWebBrowserSupported() { return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE); }

  public boolean showDocument(URL url)
  {
    System.out.println("jnlp: showDocument " + url);
    // Any failure, including a desktop with no browse support, gives false instead of an
    // exception.
    try { Desktop.getDesktop().browse(url.toURI()); return true; }
    catch (Exception e) { return false; }
  }

  // DownloadService: resources are downloaded into the cache folder, reporting progress.
  public File cacheFile(URL url) { return new File(cache, url.getPath().replaceAll("[^\\w.-]", "_")); }
  /**
   * The version is ignored and only the file's existence is checked. cacheFile replaces every
   * character of the URL path that is not a word character, dot or dash with an underscore, so
   * /wb/ext.jar becomes _wb_ext.jar.
   */
  public boolean isResourceCached(URL url, String version) { return cacheFile(url).exists(); }

  public void loadResource(URL url, String version, DownloadServiceListener listener) throws IOException
  {
    File dest = cacheFile(url);
    // Creates the cache folder on first use.
    dest.getParentFile().mkdirs();
    URLConnection conn = url.openConnection();
    // This is -1 when the server sends no length.
    long total = conn.getContentLengthLong();
    try (InputStream in = conn.getInputStream(); OutputStream out = Files.newOutputStream(dest.toPath()))
    {
      byte[] buf = new byte[1024];
      long read = 0;
      for (int n; (n = in.read(buf)) > 0; )
      {
        out.write(buf, 0, n);
        read += n;
        // The percentage is read * 100 / total in long arithmetic; for example, 512 of 2048 bytes
        // gives 25. It is -1 when the total is unknown.
        if (listener != null) listener.progress(url, version, read, total, total > 0 ? (int)(read * 100 / total) : -1);
      }
      // A stream that ends before the announced length counts as a failed download.
      if (total > 0 && read < total) throw new IOException("Connection closed after " + read + " of " + total + " bytes of " + url);
      // Validating is reported once, at 100 percent, after the whole resource has arrived.
      if (listener != null) listener.validating(url, version, 1, 1, 100);
    }
    catch (IOException e)
    {
      dest.delete();   // a partial file is no cached resource
      // The listener hears of the failure before the same IOException is rethrown to the caller.
      if (listener != null) listener.downloadFailed(url, version);
      throw e;
    }
    System.out.println("jnlp: loaded " + url + " -> " + dest + " (" + dest.length() + " bytes)");
  }

  /**
   * The result of delete is ignored, so removing a resource that is not cached does nothing.
   */
  public void removeResource(URL url, String version) { cacheFile(url).delete(); }

  // This app's JNLP declares no parts or extensions.
  public boolean isPartCached(String part) { return false; }
  /**
   * All part and extension queries answer false, loads throw IOException, and removals do nothing.
   */
  public boolean isPartCached(String[] parts) { return false; }
  public boolean isExtensionPartCached(URL ref, String version, String part) { return false; }
  public boolean isExtensionPartCached(URL ref, String version, String[] parts) { return false; }
  public void loadPart(String part, DownloadServiceListener l) throws IOException { throw new IOException("No part " + part); }
  public void loadPart(String[] parts, DownloadServiceListener l) throws IOException { throw new IOException("No parts"); }
  public void loadExtensionPart(URL ref, String version, String part, DownloadServiceListener l) throws IOException { throw new IOException("No extension " + ref); }
  public void loadExtensionPart(URL ref, String version, String[] parts, DownloadServiceListener l) throws IOException { throw new IOException("No extension " + ref); }
  public void removePart(String part) { }
  public void removePart(String[] parts) { }
  public void removeExtensionPart(URL ref, String version, String part) { }
  public void removeExtensionPart(URL ref, String version, String[] parts) { }
  /**
   * Returns no default window, so callers must pass their own listener to loadResource.
   */
  public DownloadServiceListener getDefaultProgressWindow() { return null; }

  // IntegrationService: no desktop integration on this host.
  public boolean requestShortcut(boolean onDesktop, boolean inMenu, String subMenu) { return false; }
  /**
   * No shortcuts or associations are ever created, so every query answers false.
   */
  public boolean hasDesktopShortcut() { return false; }
  public boolean hasMenuShortcut() { return false; }
  /**
   * Removal reports success because there is nothing to remove.
   */
  public boolean removeShortcuts() { return true; }
  public boolean requestAssociation(String mimeType, String[] extensions) { return false; }
  public boolean hasAssociation(String mimeType, String[] extensions) { return false; }
  public boolean removeAssociation(String mimeType, String[] extensions) { return true; }

  /**
   * The codebase and cache folder are fixed at construction and shared by all three services.
   */
  private final URL codeBase;
  private final File cache;
}
