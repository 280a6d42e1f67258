// Stand-in for JxBrowser's LoadListener: load progress of a browser's frames.
package com.teamdev.jxbrowser.chromium.events;

import java.util.EventListener;

public interface LoadListener extends EventListener
{
  void onStartLoadingFrame(StartLoadingEvent event);
  void onProvisionalLoadingFrame(ProvisionalLoadingEvent event);
  void onFinishLoadingFrame(FinishLoadingEvent event);
  void onFailLoadingFrame(FailLoadingEvent event);
  void onDocumentLoadedInMainFrame(LoadEvent event);
}
