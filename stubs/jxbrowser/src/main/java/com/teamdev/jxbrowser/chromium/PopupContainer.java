// Stand-in for JxBrowser's PopupContainer: takes the new browser of a popup window.
package com.teamdev.jxbrowser.chromium;

import java.awt.Rectangle;

public interface PopupContainer { void insertBrowser(Browser browser, Rectangle initialBounds); }
