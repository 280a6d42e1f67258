// Stand-in for JxBrowser's TitleListener.
package com.teamdev.jxbrowser.chromium.events;

public interface TitleListener extends java.util.EventListener { void onTitleChange(TitleEvent event); }
