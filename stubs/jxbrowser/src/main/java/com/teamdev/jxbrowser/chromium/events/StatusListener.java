// Stand-in for JxBrowser's StatusListener.
package com.teamdev.jxbrowser.chromium.events;

public interface StatusListener extends java.util.EventListener { void onStatusChange(StatusEvent event); }
