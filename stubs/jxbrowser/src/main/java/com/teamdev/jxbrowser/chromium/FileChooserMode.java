// Stand-in for JxBrowser's FileChooserMode: what a page's file chooser asks for.
package com.teamdev.jxbrowser.chromium;

public enum FileChooserMode { Open, OpenMultiple, OpenFolder, Save }
