// Stand-in for JxBrowser's swing internal Widget: the surface a browser view holds.
package com.teamdev.jxbrowser.chromium.swing.internal;

import java.awt.Rectangle;

public interface Widget { void setBounds(Rectangle r); }
