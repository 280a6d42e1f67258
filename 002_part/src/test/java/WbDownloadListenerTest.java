/*
 * Drives WbDownloadListener directly with the progress and failure calls that Web Start makes,
 * checking what it draws on its surface and what it reports.
 */
import static org.junit.Assert.*;

import java.net.URL;
import javax.swing.JPanel;
import org.junit.Test;

/** Job e: Web Start's download progress drawn in the launcher's surface. */
public class WbDownloadListenerTest
{
  @Test public void showsProgressUntilComplete() throws Exception
  {
    JPanel surface = new JPanel(new java.awt.BorderLayout());
    WbDownloadListener l = new WbDownloadListener(surface);
    URL jar = new URL("http://127.0.0.1/webstart/ext/wbext.jar");

    // The arguments are the URL, no version, 1024 of 4096 bytes read and 25 percent; this first
    // call adds one ProgressIndicator.
    l.progress(jar, null, 1024, 4096, 25);
    assertEquals(1, surface.getComponentCount());
    assertTrue(surface.getComponent(0) instanceof ProgressIndicator);
    assertEquals(25, l.getLoadingProgress());
    assertEquals(jar.toExternalForm(), l.getMessage());

    // At 100 percent the indicator is removed from the surface.
    l.progress(jar, null, 4096, 4096, 100);
    assertEquals(0, surface.getComponentCount());
  }

  @Test public void failureAndWrongSurface() throws Exception
  {
    // A surface that is not a Container is accepted, and a failure is still recorded.
    WbDownloadListener l = new WbDownloadListener("not a container");
    l.downloadFailed(new URL("http://127.0.0.1/x.jar"), "1.0");
    assertTrue(l.isLoadFailed());
    assertEquals("Download failed: http://127.0.0.1/x.jar version: 1.0", l.getMessage());
  }
}
