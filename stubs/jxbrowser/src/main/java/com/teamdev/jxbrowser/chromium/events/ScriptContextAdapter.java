// Stand-in for JxBrowser's ScriptContextAdapter: a ScriptContextListener that ignores every event.
package com.teamdev.jxbrowser.chromium.events;

public abstract class ScriptContextAdapter implements ScriptContextListener
{
  public void onScriptContextCreated(ScriptContextEvent event) {}
}
