// Stand-in for JxBrowser's swing BrowserView: the Swing component that holds a browser; the stand-in draws no page.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.Browser;
import com.teamdev.jxbrowser.chromium.swing.internal.LightWeightWidget;
import java.awt.BorderLayout;
import javax.swing.JPanel;

public class BrowserView extends JPanel
{
  public BrowserView(Browser browser)
  {
    super(new BorderLayout());
    this.browser = browser;
    add(new LightWeightWidget(browser), BorderLayout.CENTER);
  }

  public Browser getBrowser() { return browser; }

  private final Browser browser;
}
