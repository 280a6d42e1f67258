// Stand-in for JxBrowser's swing DefaultDownloadHandler: asks where to save a download with a Swing file chooser.
package com.teamdev.jxbrowser.chromium.swing;

import com.teamdev.jxbrowser.chromium.DownloadHandler;
import com.teamdev.jxbrowser.chromium.DownloadItem;
import java.awt.Component;
import javax.swing.JFileChooser;

public class DefaultDownloadHandler implements DownloadHandler
{
  public DefaultDownloadHandler(Component owner) { this.owner = owner; }

  public boolean allowDownload(DownloadItem item)
  {
    JFileChooser chooser = new JFileChooser();
    chooser.setSelectedFile(item.getDestinationFile());
    if (chooser.showSaveDialog(owner) != JFileChooser.APPROVE_OPTION) return false;
    item.setDestinationFile(chooser.getSelectedFile());
    return true;
  }

  private final Component owner;
}
