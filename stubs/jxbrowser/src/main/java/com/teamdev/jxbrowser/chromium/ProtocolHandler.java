// Stand-in for JxBrowser's ProtocolHandler: answers a request of its scheme, or null to let the engine load it.
package com.teamdev.jxbrowser.chromium;

public interface ProtocolHandler { URLResponse onRequest(URLRequest request); }
