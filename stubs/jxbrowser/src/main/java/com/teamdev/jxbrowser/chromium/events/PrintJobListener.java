// Stand-in for JxBrowser's PrintJobListener.
package com.teamdev.jxbrowser.chromium.events;

public interface PrintJobListener extends java.util.EventListener { void onPrintingDone(PrintJobEvent event); }
