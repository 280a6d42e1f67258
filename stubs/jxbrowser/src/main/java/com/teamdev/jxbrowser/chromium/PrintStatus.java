// Stand-in for JxBrowser's PrintStatus: a print handler's answer.
package com.teamdev.jxbrowser.chromium;

public enum PrintStatus { CONTINUE, CANCEL }
