// Stand-in for JxBrowser's BrowserType: heavyweight or lightweight view mode (the stand-in draws neither).
package com.teamdev.jxbrowser.chromium;

public enum BrowserType { HEAVYWEIGHT, LIGHTWEIGHT }
