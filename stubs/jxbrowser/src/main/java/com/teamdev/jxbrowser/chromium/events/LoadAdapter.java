// Stand-in for JxBrowser's LoadAdapter: a LoadListener that ignores every event.
package com.teamdev.jxbrowser.chromium.events;

public abstract class LoadAdapter implements LoadListener
{
  public void onStartLoadingFrame(StartLoadingEvent event) {}
  public void onProvisionalLoadingFrame(ProvisionalLoadingEvent event) {}
  public void onFinishLoadingFrame(FinishLoadingEvent event) {}
  public void onFailLoadingFrame(FailLoadingEvent event) {}
  public void onDocumentLoadedInMainFrame(LoadEvent event) {}
}
