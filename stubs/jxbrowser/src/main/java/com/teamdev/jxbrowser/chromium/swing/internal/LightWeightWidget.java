// Stand-in for JxBrowser's swing internal LightWeightWidget: the lightweight surface of a browser view; with no renderer its image is blank.
package com.teamdev.jxbrowser.chromium.swing.internal;

import com.teamdev.jxbrowser.chromium.Browser;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import javax.swing.JComponent;

public class LightWeightWidget extends JComponent implements Widget
{
  public LightWeightWidget(Browser browser) { this.browser = browser; }


  /** The page image: blank (white) at the widget's size, since the stand-in renders nothing. */
  public Image getImage()
  {
    BufferedImage img = new BufferedImage(Math.max(getWidth(), 1), Math.max(getHeight(), 1), BufferedImage.TYPE_INT_ARGB);
    Graphics2D g = img.createGraphics();
    g.setColor(Color.WHITE);
    g.fillRect(0, 0, img.getWidth(), img.getHeight());
    g.dispose();
    return img;
  }

  public double getDeviceScaleFactor() { return 1.0; }

  private final Browser browser;
}
