// Stand-in for JxBrowser's DownloadItem: a download, its destination, progress and listeners.
package com.teamdev.jxbrowser.chromium;

import com.teamdev.jxbrowser.chromium.events.DownloadEvent;
import com.teamdev.jxbrowser.chromium.events.DownloadListener;
import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Unlike JxBrowser, where cancel ends the download, cancel here only sets a flag and stops no
 * transfer itself.
 */
public class DownloadItem
{
  DownloadItem(String url, File dest, long total) { this.url = url; this.dest = dest; this.total = total; }
  public String getURL() { return url; }
  public File getDestinationFile() { return dest; }
  public void setDestinationFile(File f) { dest = f; }
  public long getTotalBytes() { return total; }
  public int getPercentComplete() { return total <= 0 ? (completed ? 100 : -1) : (int)(received * 100 / total); }
  public boolean isCompleted() { return completed; }
  public boolean isCanceled() { return canceled; }
  public void cancel() { canceled = true; }
  public void addDownloadListener(DownloadListener l) { listeners.add(l); }

  void update(long received, boolean completed)
  {
    this.received = received;
    this.completed = completed;
    DownloadEvent e = new DownloadEvent(this);
    for (DownloadListener l : listeners) l.onDownloadUpdated(e);
  }

  private final String url;
  private final long total;
  private volatile File dest;
  private volatile long received;
  private volatile boolean completed, canceled;
  private final List<DownloadListener> listeners = new CopyOnWriteArrayList<>();
}
