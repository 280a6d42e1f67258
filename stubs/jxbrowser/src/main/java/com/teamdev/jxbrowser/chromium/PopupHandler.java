// Stand-in for JxBrowser's PopupHandler: asked for a container when the page opens a window; null blocks the popup.
package com.teamdev.jxbrowser.chromium;

public interface PopupHandler { PopupContainer handlePopup(PopupParams params); }
