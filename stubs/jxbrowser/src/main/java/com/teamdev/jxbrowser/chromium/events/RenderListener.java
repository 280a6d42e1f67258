// Stand-in for JxBrowser's RenderListener: the render process started, went away, stopped or resumed responding.
package com.teamdev.jxbrowser.chromium.events;

public interface RenderListener extends java.util.EventListener
{
  void onRenderCreated(RenderEvent event);
  void onRenderGone(RenderEvent event);
  void onRenderResponsive(RenderEvent event);
  void onRenderUnresponsive(RenderEvent event);
}
