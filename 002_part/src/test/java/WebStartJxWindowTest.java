import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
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

      view.handleAnchorClick("page2.html", null);   // the page's anchor hook
      WebStartHost.waitFor(30, () -> frame.getTitle().equals("Demo Station - Page Two"));
      SwingUtilities.invokeAndWait(() -> { });
      assertEquals(WebStartHost.base + "page2.html", address.getText());
    }
    finally { station.stop(0); }
  }
}
