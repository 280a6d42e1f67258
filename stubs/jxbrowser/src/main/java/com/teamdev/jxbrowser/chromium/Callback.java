// Stand-in for JxBrowser's Callback: a call-back with one value.
package com.teamdev.jxbrowser.chromium;

public interface Callback<T> { void invoke(T value); }
