// Stand-in for JxBrowser's PrintHandler: decides a print job.
package com.teamdev.jxbrowser.chromium;

public interface PrintHandler { PrintStatus onPrint(PrintJob job); }
