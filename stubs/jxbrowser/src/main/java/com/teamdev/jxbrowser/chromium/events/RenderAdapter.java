// Stand-in for JxBrowser's RenderAdapter: a RenderListener that ignores every event.
package com.teamdev.jxbrowser.chromium.events;

public abstract class RenderAdapter implements RenderListener
{
  public void onRenderCreated(RenderEvent event) {}
  public void onRenderGone(RenderEvent event) {}
}
