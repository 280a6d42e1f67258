import static org.junit.Assert.*;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.Test;

/** Job a: the pieces of the browser window that need no display. */
public class WebStartWindowTest
{
  @Test public void startPathCookieAndItsDeleteHeader() throws Exception
  {
    URI codeBase = new URI("http://127.0.0.1:8087/");
    CookieManager jar = new CookieManager(null, CookiePolicy.ACCEPT_ALL);
    jar.put(codeBase, Map.of("Set-Cookie", List.of("niagara_webstart_path=/wb.html; Path=/")));
    // as WbWebStartApp.checkCookies reads it back from the Cookie header
    HttpCookie c = HttpCookie.parse(jar.get(codeBase, new HashMap<>()).get("Cookie").get(0)).get(0);
    assertEquals("/wb.html", c.getValue());

    String del = WbAppletUtil.formatDeleteCookieString(c);
    assertTrue(del, del.matches("niagara_webstart_path=;max-age=0;expires=\\w{3}, \\d{2} \\w{3} \\d{4} [\\d:]{8} GMT;version=1"));
    c.setPath("/ord");
    assertTrue(WbAppletUtil.formatDeleteCookieString(c).contains(";path=/ord;"));
  }

  @Test public void targetsAndFileNames() throws Exception
  {
    assertTrue(WbWebStartContentView.targetIsOwnView(""));
    assertTrue(WbWebStartContentView.targetIsOwnView("_top"));
    assertFalse(WbWebStartContentView.targetIsOwnView("reports"));
    assertEquals("page2.html", WbWebStartContentView.toURL("page2.html", new URL("http://h/index.html")).getPath().substring(1));
    assertNull(WbWebStartContentView.toURL("nope", null));
    assertEquals("a.csv", WbWebStartContentView.getDefaultDownloadFileName(new URL("http://h/ord?file:^dir/a.csv|view:x")));
  }

  @Test public void userHomePerStation() throws Exception
  {
    assertEquals("127.0.0.1_8087", WbAppletUtil.getNiagaraUserHome(new URL("http://127.0.0.1:8087/")).getName());
  }
}
