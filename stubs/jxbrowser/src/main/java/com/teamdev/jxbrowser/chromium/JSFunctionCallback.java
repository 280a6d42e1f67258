// Stand-in for JxBrowser's JSFunctionCallback: a Java function put on a page's window; strings, Double numbers, Booleans and JSObjects come in.
package com.teamdev.jxbrowser.chromium;

public interface JSFunctionCallback { Object invoke(Object... args); }
