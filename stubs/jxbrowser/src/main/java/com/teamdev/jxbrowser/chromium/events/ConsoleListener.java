// Stand-in for JxBrowser's ConsoleListener.
package com.teamdev.jxbrowser.chromium.events;

public interface ConsoleListener extends java.util.EventListener { void onMessage(ConsoleEvent event); }
