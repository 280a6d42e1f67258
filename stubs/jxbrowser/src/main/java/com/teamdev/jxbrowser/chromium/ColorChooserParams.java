// Stand-in for JxBrowser's ColorChooserParams: an input type=color asking for a color.
package com.teamdev.jxbrowser.chromium;

import java.awt.Color;

public class ColorChooserParams
{
  public ColorChooserParams(Browser browser, Color color) { this.browser = browser; this.color = color; }
  public Color getColor() { return color; }
  public void setColor(Color c) { color = c; }
  private final Browser browser;
  private Color color;
}
