/*
 * Hosts WbApplet the way a browser plug-in would: a visible frame holds it, Plugin acts as its
 * stub and context, and a local station web server serves the page. The test runs the life cycle
 * twice. Start must build a shell at the ord parameter, stop must halt it, a second start must
 * build a new shell, and destroy must drop the shell and every child component.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.tridium.web.station.StationWebServer;
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import netscape.javascript.JSObject;
import org.junit.Test;

/** Job d: WbApplet hosted as the browser plug-in (examples.AppletHost) hosts it: init, start, stop, destroy. */
public class WbAppletTest
{
  @Test public void shellStartsThenStops() throws Exception
  {
    HttpServer station = StationWebServer.start(0);
    try
    {
      // The page URL takes the port the server actually bound, since the server was started with
      // port zero.
      URL page = new URL("http://127.0.0.1:" + station.getAddress().getPort() + "/applet.html");
      // the browser's cookies, which the plug-in answers without request headers
      CookieHandler.setDefault(new CookieHandler()
      {
        // An empty map adds no Cookie header, and put discards whatever the server sets; the
        // handler stays installed for the rest of the JVM.
        public Map<String, List<String>> get(URI uri, Map<String, List<String>> headers) { return Map.of(); }
        public void put(URI uri, Map<String, List<String>> headers) { }
      });
      WbApplet applet = new WbApplet();
      applet.setStub(new Plugin(applet, page, Map.of("ord", "station:|slot:/Services", "user", "admin", "allowAppletRestart", "true")));
      // The frame is shown on the event thread before init, so the applet has a size and can lay
      // out its progress component.
      SwingUtilities.invokeAndWait(() -> {
        JFrame frame = new JFrame("Browser");
        frame.add(applet);
        frame.setSize(800, 500);
        frame.setVisible(true);
      });

      applet.init();
      SwingUtilities.invokeAndWait(applet::validate);
      // A positive width proves that init added the progress component and that it was laid out.
      assertTrue(applet.getProgressComponent().getWidth() > 0);
      applet.start();
      Object shell = WebStartHost.waitFor(60, applet::getShell);
      WebStartHost.waitFor(30, () -> shell.getClass().getMethod("isStarted").invoke(shell));
      assertEquals("station:|slot:/Services", String.valueOf(shell.getClass().getMethod("getCurrentOrd").invoke(shell)));

      applet.stop();
      // Checked as soon as stop returns, so stop must halt the shell before returning.
      assertEquals(Boolean.FALSE, shell.getClass().getMethod("isStarted").invoke(shell));

      // the user comes back to the page: started again, the cookies now in the manager the first start set
      applet.start();
      // Only a shell other than the first ends the wait, so the second start must build a fresh
      // shell rather than reuse the old one.
      Object again = WebStartHost.waitFor(60, () -> applet.getShell() != shell ? applet.getShell() : null);
      WebStartHost.waitFor(30, () -> again.getClass().getMethod("isStarted").invoke(again));
      applet.stop();
      applet.destroy();
      assertNull(applet.getShell());
      assertEquals(0, applet.getComponentCount());
    }
    finally { station.stop(0); }
  }

  /** The plug-in's stub and context; its page window answers deployJava's JRE check. */
  public static class Plugin implements AppletStub, AppletContext
  {
    Plugin(Applet applet, URL page, Map<String, String> params) { this.applet = applet; this.page = page; this.params = params; }

    public JSObject getWindow()
    {
      return new JSObject()
      {
        // Only a deployJava.versionCheck( call is answered, with the string "true", so the page's
        // runtime check passes; every other script gives null.
        public Object eval(String s) { return s.startsWith("deployJava.versionCheck(") ? "true" : null; }
        public Object call(String m, Object... args) { return null; }
        public Object getMember(String n) { return null; }
        public void setMember(String n, Object v) { }
        public void removeMember(String n) { }
        public Object getSlot(int i) { return null; }
        public void setSlot(int i, Object v) { }
      };
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return page; }
    /**
     * The code base is the root of the page's server, resolved against the page URL; a malformed
     * URL is rethrown unchecked.
     */
    public URL getCodeBase() { try { return new URL(page, "/"); } catch (Exception e) { throw new RuntimeException(e); } }
    /**
     * A name missing from the map gives null, as an absent applet parameter would.
     */
    public String getParameter(String name) { return params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }
    public AudioClip getAudioClip(URL url) { return null; }
    public Image getImage(URL url) { return null; }
    public Applet getApplet(String name) { return null; }
    /**
     * The hosted applet is the only one the context reports.
     */
    public Enumeration<Applet> getApplets() { return Collections.enumeration(List.of(applet)); }
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }

    final Applet applet;
    final URL page;
    final Map<String, String> params;
  }
}
