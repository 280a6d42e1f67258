// Stand-in for JxBrowser's ScriptContextListener.
package com.teamdev.jxbrowser.chromium.events;

public interface ScriptContextListener extends java.util.EventListener
{
  void onScriptContextCreated(ScriptContextEvent event);
}
