// Stand-in for JxBrowser's PaperSize: paper sizes in points (portrait width, height).
package com.teamdev.jxbrowser.chromium;

public enum PaperSize
{
  DEFAULT(612, 792), NA_LETTER(612, 792), NA_LEGAL(612, 1008), ISO_A4(595, 842), ISO_A3(842, 1191), ISO_A2(1191, 1684), ISO_A1(1684, 2384);

  PaperSize(int w, int h) { this.width = w; this.height = h; }
  public int getWidth() { return width; }
  public int getHeight() { return height; }
  private final int width, height;
}
