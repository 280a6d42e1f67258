// Stand-in for JxBrowser's DownloadEvent: a download made progress.
package com.teamdev.jxbrowser.chromium.events;

import com.teamdev.jxbrowser.chromium.DownloadItem;
import java.util.EventObject;

public class DownloadEvent extends EventObject
{
  public DownloadEvent(DownloadItem item) { super(item); }
  public DownloadItem getDownloadItem() { return (DownloadItem)getSource(); }
}
