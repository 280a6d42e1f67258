/*
 * Builds everything the window tests need around the Web Start app. startStation opens a local
 * HTTP server on a free port and records its base URL. launch installs answers for the JNLP
 * services and a cookie store keyed to that URL, then runs WbWebStartApp.main. waitFor, find and
 * field let a test poll for, locate and read into the Swing windows that appear. startStation must
 * run before launch, because the getCodeBase answer and the start-path cookie both read the static
 * base field, which every test in the VM shares.
 */
import com.sun.net.httpserver.HttpServer;
import com.tridium.web.station.StationWebServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URL;
import java.util.Base64;
import java.util.concurrent.Callable;
import javax.jnlp.BasicService;
import javax.jnlp.DownloadService;
import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;
import javax.jnlp.ServiceManagerStub;

/** Java Web Start's part for the window tests: a station stand-in, the JNLP services, WbWebStartApp.main (one app per test VM). */
class WebStartHost
{
  /**
   * Set by startStation; the tests stop it themselves.
   */
  static HttpServer station;
  static URL base;

  static void startStation() throws Exception
  {
    station = StationWebServer.start(0);
    base = new URL("http://127.0.0.1:" + station.getAddress().getPort() + "/");
  }

  /** Launches the app as Web Start would, from a page (start path cookie) when one is given. */
  static void launch(String startPath) throws Exception
  {
    ServiceManager.setServiceManagerStub(new ServiceManagerStub()
    {
      public Object lookup(String name)
      {
        // Every service name gets the same proxy: getCodeBase answers the station base, a method
        // returning boolean answers false, and every other method answers null.
        return Proxy.newProxyInstance(WebStartHost.class.getClassLoader(), new Class<?>[] { BasicService.class, DownloadService.class, IntegrationService.class },
          (p, m, a) -> m.getName().equals("getCodeBase") ? base : m.getReturnType() == boolean.class ? false : null);
      }
      public String[] getServiceNames() { return new String[0]; }
    });
    System.setProperty("jdk.gtk.version", "3");   // the JNLP's property: AWT and JavaFX share GTK 3
    // ACCEPT_ALL keeps every cookie the station sets, and as the default handler it lets the app's
    // URL connections send them back.
    CookieManager cookies = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    CookieHandler.setDefault(cookies);
    if (startPath != null)
    {
      HttpCookie c = new HttpCookie("niagara_webstart_path", startPath);
      c.setPath("/");
      // Version 0 makes a plain Netscape-style cookie, and path / attaches it to every request to
      // the station.
      c.setVersion(0);
      cookies.getCookieStore().add(base.toURI(), c);
    }
    // The title argument is UTF-8 text in Base64; the tests then expect window titles that begin
    // with "Demo Station".
    WbWebStartApp.main(new String[] { "-title " + Base64.getEncoder().encodeToString("Demo Station".getBytes("UTF-8")) });
  }

  /** The first non-null (and non-false) answer within the seconds given. */
  static <T> T waitFor(int seconds, Callable<T> c) throws Exception
  {
    // Polls every 100 ms, and the deadline is computed as a long so that large second counts
    // cannot overflow an int. The condition is checked before the first sleep, so one that is
    // already true returns at once.
    for (long end = System.currentTimeMillis() + seconds * 1000L; System.currentTimeMillis() < end; Thread.sleep(100))
    {
      T t = c.call();
      // Boolean.FALSE counts as "not yet", so a boolean condition can be passed directly, and TRUE
      // comes back as the result.
      if (t != null && !Boolean.FALSE.equals(t)) return t;
    }
    throw new AssertionError("timed out after " + seconds + " s");
  }

  static <T extends Component> T find(Class<T> type)
  {
    // Searches each window the VM knows, depth first, and returns the first match found.
    for (Window w : Window.getWindows()) { Component c = find(w, type); if (c != null) return type.cast(c); }
    return null;
  }

  static Component find(Component c, Class<?> type)
  {
    // A matching container is returned before its children are searched.
    if (type.isInstance(c)) return c;
    if (c instanceof Container) for (Component k : ((Container)c).getComponents()) { Component r = find(k, type); if (r != null) return r; }
    return null;
  }

  static Object field(Object o, String name) throws Exception
  {
    // Walks up the superclass chain so that private fields declared in a parent class are found
    // too; setAccessible lets a test read a field that has no getter.
    for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
      try { Field f = c.getDeclaredField(name); f.setAccessible(true); return f.get(o); }
      catch (NoSuchFieldException ignore) { }
    throw new NoSuchFieldException(name);
  }
}
