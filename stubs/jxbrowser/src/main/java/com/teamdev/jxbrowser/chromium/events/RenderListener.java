// Stand-in for JxBrowser's RenderListener: the render process started or went away.
package com.teamdev.jxbrowser.chromium.events;

public interface RenderListener extends java.util.EventListener
{
  void onRenderCreated(RenderEvent event);
  void onRenderGone(RenderEvent event);
}
