/*
 * Starts the station, adds an /ord handler that answers with a CSV attachment, and sends the Web
 * Start browser view to it. The first download is saved through the file chooser under the
 * attachment's name. The second targets the same file, and its replace question is closed without
 * an answer, which must leave the file as it was.
 */
import static org.junit.Assert.*;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import org.junit.Test;

/** Job c: a file link in the Web Start window is saved under the name the response gives. */
public class WebStartDownloadTest
{
  @Test public void savesUnderTheResponsesFileName() throws Exception
  {
    WebStartHost.startStation();
    byte[] csv = "timestamp,value\n2026-12-10T10:00,50\n".getBytes("UTF-8");
    WebStartHost.station.createContext("/ord", x -> {
      // The quoted filename is the name the save dialog must offer.
      x.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"trend.csv\"");
      x.getResponseHeaders().add("Content-Type", "application/octet-stream");
      // The fixed length lets the test tell when the saved file is complete.
      x.sendResponseHeaders(200, csv.length);
      try (OutputStream o = x.getResponseBody()) { o.write(csv); }
    });
    try
    {
      WebStartHost.launch(null);
      WbWebStartContentViewFX view = WebStartHost.waitFor(30, () -> WebStartHost.find(WbWebStartContentViewFX.class));
      WebStartHost.waitFor(30, () -> view.getFrame().getTitle().endsWith("Station Home"));
      // %5E is the percent-encoded ^ in the ord.
      view.executeJsOnBrowserThread("location.href = '/ord?file:%5Ehistory/export'");

      // the save dialog offers the response's name; the user saves it into a folder of their own
      JFileChooser chooser = WebStartHost.waitFor(30, () -> WebStartHost.find(JFileChooser.class));
      WebStartHost.waitFor(30, chooser::isShowing);
      assertEquals("trend.csv", chooser.getSelectedFile().getName());
      File saved = new File(Files.createTempDirectory("wbdownload").toFile(), "trend.csv");
      SwingUtilities.invokeAndWait(() -> {
        chooser.setSelectedFile(saved);
        chooser.approveSelection();
      });
      // Waits for the full byte count before comparing contents, since saving can finish after
      // approveSelection returns.
      WebStartHost.waitFor(30, () -> saved.length() == csv.length);
      assertArrayEquals(csv, Files.readAllBytes(saved.toPath()));

      // saved again into the same file: closing the replace question instead of answering it keeps the file
      WebStartHost.waitFor(30, () -> WebStartHost.base.toString().equals(WebStartHost.field(view, "currentLocation")) && !view.isLoading());
      // Different content shows whether the second save overwrote the file.
      Files.write(saved.toPath(), "mine".getBytes("UTF-8"));
      view.executeJsOnBrowserThread("location.href = '/ord?file:%5Ehistory/export'");
      // Only a chooser that is showing ends the wait, not the one left over from the first save.
      JFileChooser again = WebStartHost.waitFor(30, () -> { JFileChooser c = WebStartHost.find(JFileChooser.class); return c != null && c.isShowing() ? c : null; });
      SwingUtilities.invokeAndWait(() -> { again.setSelectedFile(saved); again.approveSelection(); });
      Window replace = WebStartHost.waitFor(30, () -> { JOptionPane p = WebStartHost.find(JOptionPane.class); return p != null && p.isShowing() ? SwingUtilities.getWindowAncestor(p) : null; });
      // A window-closing event dismisses the question without pressing any of its buttons.
      SwingUtilities.invokeAndWait(() -> replace.dispatchEvent(new WindowEvent(replace, WindowEvent.WINDOW_CLOSING)));
      // The pause gives any unwanted write time to happen before the file is checked.
      Thread.sleep(2000);
      assertEquals("mine", new String(Files.readAllBytes(saved.toPath()), "UTF-8"));
    }
    finally { WebStartHost.station.stop(0); }
  }
}
