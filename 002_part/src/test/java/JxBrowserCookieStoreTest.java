/*
 * Tests JxBrowserCookieStore's CookieStore-style calls over a browser's cookie storage: cookies
 * added through the store appear in the browser, and cookies the browser sets come back as
 * HttpCookie values. JUnit makes a new instance per test, so each test gets its own browser with a
 * fresh temporary profile directory.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.BrowserContext;
import com.teamdev.jxbrowser.chromium.BrowserContextParams;
import java.net.HttpCookie;
import java.net.URI;
import java.nio.file.Files;
import org.junit.Test;

public class JxBrowserCookieStoreTest
{
  private final Browser browser = new Browser(newContext());
  private final JxBrowserCookieStore store = new JxBrowserCookieStore(browser);
  private final URI station = URI.create("http://127.0.0.1:8087/");

  private static BrowserContext newContext()
  {
    try { return new BrowserContext(new BrowserContextParams(Files.createTempDirectory("jxcookies").toString())); }
    catch (java.io.IOException e) { throw new RuntimeException(e); }
  }

  @Test public void javaAndTheBrowserShareCookies()
  {
    HttpCookie session = new HttpCookie("JSESSIONID", "s1");
    session.setPath("/");
    store.add(station, session);
    assertEquals("s1", browser.getCookieStorage().getAllCookies(station.toString()).get(0).getValue());

    // The expiry is in microseconds: the current time times 1000, plus 3,600,000,000, is one hour
    // ahead, which is why the max age must fall in (3500, 3600] seconds.
    browser.getCookieStorage().setCookie(station.toString(), "niagara_userid", "admin", "", "/", System.currentTimeMillis() * 1000 + 3_600_000_000L, false, true);
    HttpCookie user = store.get(station).stream().filter(c -> c.getName().equals("niagara_userid")).findFirst().get();
    assertEquals("admin", user.getValue());
    assertTrue(user.isHttpOnly());
    assertTrue(user.getMaxAge() > 3500 && user.getMaxAge() <= 3600);
    // Both cookies sit under the one station URI.
    assertEquals(1, store.getURIs().size());
  }

  @Test public void removeAndRemoveAll()
  {
    HttpCookie a = new HttpCookie("a", "1");
    a.setPath("/");
    a.setDomain("127.0.0.1");
    store.add(station, a);
    store.add(station, new HttpCookie("b", "2"));
    // Removing the cookie with a matching path and domain reports true and leaves only b.
    assertTrue(store.remove(station, a));
    assertEquals(1, store.getCookies().size());
    store.removeAll();
    assertTrue(store.getCookies().isEmpty());
  }
}
