/*
 * Checks the JavaFX Web Start view end to end, and calls several static helpers of WbAppletUtil
 * and WbWebStartContentView directly. Only the first test starts the station and launches the app,
 * and the AfterClass method stops that station once all tests have run.
 */
import static org.junit.Assert.*;

import java.net.HttpCookie;
import java.net.URL;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.AfterClass;
import org.junit.Test;

/** Job a: the Web Start window (JavaFX view) on the station's pages, and the rules it goes by. */
public class WebStartWindowTest
{
  /**
   * The null check covers runs where the launching test never started the station.
   */
  @AfterClass public static void stopStation() { if (WebStartHost.station != null) WebStartHost.station.stop(0); }

  @Test public void showsTheStartPageAndFollowsALink() throws Exception
  {
    WebStartHost.startStation();
    WebStartHost.launch(null);
    WbWebStartContentViewFX view = WebStartHost.waitFor(30, () -> WebStartHost.find(WbWebStartContentViewFX.class));
    WbWebStartFrame frame = view.getFrame();
    WebStartHost.waitFor(30, () -> frame.getTitle().equals("Demo Station - Station Home"));
    JTextField address = (JTextField)WebStartHost.field(view, "addressTxtField");
    assertEquals(WebStartHost.base.toExternalForm(), address.getText());

    // Clicks the link with id page2 by running JavaScript on the browser thread, so navigation
    // goes through the page itself.
    view.executeJsOnBrowserThread("document.getElementById('page2').click()");
    WebStartHost.waitFor(30, () -> frame.getTitle().equals("Demo Station - Page Two"));
    SwingUtilities.invokeAndWait(() -> { });
    assertEquals(WebStartHost.base + "page2.html", address.getText());
  }

  @Test public void startPathCookiesDeleteHeader()
  {
    HttpCookie c = new HttpCookie("niagara_webstart_path", "/wb.html");
    String del = WbAppletUtil.formatDeleteCookieString(c);
    // With no path set, the delete header carries an empty value, max-age=0, an expires date in
    // GMT and version=1, and has no path attribute.
    assertTrue(del, del.matches("niagara_webstart_path=;max-age=0;expires=\\w{3}, \\d{2} \\w{3} \\d{4} [\\d:]{8} GMT;version=1"));
    c.setPath("/ord");
    assertTrue(WbAppletUtil.formatDeleteCookieString(c).contains(";path=/ord;"));
  }

  @Test public void targetsAndFileNames() throws Exception
  {
    // An empty target and _top both load in this view; a named target does not.
    assertTrue(WbWebStartContentView.targetIsOwnView(""));
    assertTrue(WbWebStartContentView.targetIsOwnView("_top"));
    assertFalse(WbWebStartContentView.targetIsOwnView("reports"));
    assertEquals("page2.html", WbWebStartContentView.toURL("page2.html", new URL("http://h/index.html")).getPath().substring(1));
    // A relative spec with no base URL yields null instead of throwing.
    assertNull(WbWebStartContentView.toURL("nope", null));
    // The expected name is the last segment of the file ord, which ends before the | separator.
    assertEquals("a.csv", WbWebStartContentView.getDefaultDownloadFileName(new URL("http://h/ord?file:^dir/a.csv|view:x")));
  }

  @Test public void userHomePerStation() throws Exception
  {
    // The per-station user home is named after the host and port, joined by an underscore.
    assertEquals("127.0.0.1_8087", WbAppletUtil.getNiagaraUserHome(new URL("http://127.0.0.1:8087/")).getName());
  }
}
