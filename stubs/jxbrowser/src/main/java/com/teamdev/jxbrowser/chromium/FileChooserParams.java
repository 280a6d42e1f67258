// Stand-in for JxBrowser's FileChooserParams: a page's file chooser and the files picked.
package com.teamdev.jxbrowser.chromium;

import java.io.File;

public class FileChooserParams
{
  public FileChooserParams(Browser browser, FileChooserMode mode) { this.browser = browser; this.mode = mode; }
  public FileChooserMode getMode() { return mode; }
  public void setSelectedFiles(File... files) { selected = files; }
  private final Browser browser;
  private final FileChooserMode mode;
  private File[] selected = new File[0];
}
