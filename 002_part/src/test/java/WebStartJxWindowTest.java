/*
 * Runs the Web Start window with the JxBrowser view by having the station answer the
 * webstartparams request with jxbrowserEnabled=true. It then checks the start page, an anchor
 * click, and a file download whose replace question is dismissed. Each step waits on the window
 * title or a showing component, because loading happens asynchronously. The station is stopped in
 * the finally block, so the port is released even when an assertion fails.
 */
import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Job a with jxbrowserEnabled=true: the Web Start window through the JxBrowser view (stubs/jxbrowser). */
public class WebStartJxWindowTest
{
  @Test public void showsTheStartPageAndFollowsALink() throws Exception
  {
    WebStartHost.startStation();
    HttpServer station = WebStartHost.station;
    // Registered before launch, because the app reads these parameters while it starts.
    station.createContext("/webstart/webstartparams", x -> {
      byte[] b = "jxbrowserEnabled=true\nlocale=en\n".getBytes("UTF-8");
      x.sendResponseHeaders(200, b.length);
      try (OutputStream o = x.getResponseBody()) { o.write(b); }
    });
    try
    {
      WebStartHost.launch(null);
      WbWebStartContentViewJX view = WebStartHost.waitFor(30, () -> WebStartHost.find(WbWebStartContentViewJX.class));
      WbWebStartFrame frame = view.getFrame();
      WebStartHost.waitFor(30, () -> frame.getTitle().equals("Demo Station - Station Home"));
      JTextField address = (JTextField)WebStartHost.field(view, "addressTxtField");
      assertEquals(WebStartHost.base.toExternalForm(), address.getText());

      // Calls the view's anchor handler directly with a relative link and no target.
      view.handleAnchorClick("page2.html", null);   // the page's anchor hook
      WebStartHost.waitFor(30, () -> frame.getTitle().equals("Demo Station - Page Two"));
      // An empty task on the event thread lets the queued Swing updates of the address field
      // finish before the field is read.
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(WebStartHost.base + "page2.html", address.getText());

      // a file link saved over a file of the user's: closing the replace question instead of answering it keeps the file
      File mine = File.createTempFile("report", ".csv");
      Files.write(mine.toPath(), "mine".getBytes("UTF-8"));
      view.handleAnchorClick("/file/report.csv", null);
      // A chooser counts only once it is showing, because find also returns components that are
      // hidden.
      JFileChooser chooser = WebStartHost.waitFor(30, () -> { JFileChooser c = WebStartHost.find(JFileChooser.class); return c != null && c.isShowing() ? c : null; });
      SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(mine); chooser.approveSelection(); });
      Window replace = WebStartHost.waitFor(30, () -> { JOptionPane p = WebStartHost.find(JOptionPane.class); return p != null && p.isShowing() ? SwingUtilities.getWindowAncestor(p) : null; });
      // Closes the dialog's window as its title-bar button would, instead of pressing one of the
      // option pane's buttons.
      SwingUtilities.invokeAndWait(() -> replace.dispatchEvent(new WindowEvent(replace, WindowEvent.WINDOW_CLOSING)));
      // A fixed pause gives any write that would follow the dialog time to happen before the
      // file's contents are checked.
      Thread.sleep(2000);
      assertEquals("mine", new String(Files.readAllBytes(mine.toPath()), "UTF-8"));
    }
    finally { station.stop(0); }
  }
}
