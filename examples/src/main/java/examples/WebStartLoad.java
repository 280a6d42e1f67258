// Does Java Web Start's part while it loads an app: shows the JNLP progress-class WbDownloadListener (002_part) in its window while it downloads the station's Web Start jars.
package examples;

import java.awt.Container;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import javax.jnlp.DownloadServiceListener;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/** Usage: WebStartLoad &lt;station url&gt; — downloads the jars /wb/webstartextjars lists, drawing progress. */
public class WebStartLoad
{
  public static void main(String[] args) throws Exception
  {
    URL codeBase = new URL(args[0]);
    JnlpServices jnlp = JnlpServices.install(codeBase);
    JFrame[] frame = new JFrame[1];
    SwingUtilities.invokeAndWait(() -> {
      frame[0] = new JFrame("Java Web Start - loading");
      frame[0].setSize(640, 360);
      frame[0].setLocationRelativeTo(null);
      frame[0].setVisible(true);
    });
    Container surface = frame[0].getContentPane();
    DownloadServiceListener listener = (DownloadServiceListener)Class.forName("WbDownloadListener").getConstructor(Object.class).newInstance(surface);
    try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(codeBase, "/wb/webstartextjars").openStream())))
    {
      for (String jar; (jar = r.readLine()) != null; )
        if (!jar.isBlank()) jnlp.loadResource(new URL(codeBase, jar.trim()), null, listener);
    }
    System.out.println("components in the window after loading: " + surface.getComponentCount());
    Thread.sleep(Long.getLong("webstart.holdMs", 1500));
    System.exit(0);
  }
}
