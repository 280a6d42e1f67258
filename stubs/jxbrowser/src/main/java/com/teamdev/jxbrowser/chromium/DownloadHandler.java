// Stand-in for JxBrowser's DownloadHandler: answers whether a download goes ahead (and may change its destination).
package com.teamdev.jxbrowser.chromium;

public interface DownloadHandler { boolean allowDownload(DownloadItem item); }
