// Stand-in for JxBrowser's DownloadListener.
package com.teamdev.jxbrowser.chromium.events;

public interface DownloadListener extends java.util.EventListener { void onDownloadUpdated(DownloadEvent event); }
