// Stand-in for JxBrowser's NetworkDelegate: sees the requests a context sends (the stand-in calls it before each).
package com.teamdev.jxbrowser.chromium;

public interface NetworkDelegate { void onBeforeURLRequest(URLRequest request); }
