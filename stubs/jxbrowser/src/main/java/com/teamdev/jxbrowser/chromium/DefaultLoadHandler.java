// Stand-in for JxBrowser's DefaultLoadHandler: lets every navigation go ahead.
package com.teamdev.jxbrowser.chromium;

public class DefaultLoadHandler implements LoadHandler
{
  public boolean onLoad(LoadParams params) { return false; }
}
