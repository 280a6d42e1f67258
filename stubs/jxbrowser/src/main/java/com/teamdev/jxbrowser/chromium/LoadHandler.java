// Stand-in for JxBrowser's LoadHandler: answers true to cancel a navigation the page starts.
package com.teamdev.jxbrowser.chromium;

public interface LoadHandler { boolean onLoad(LoadParams params); }
