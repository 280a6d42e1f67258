// Stand-in for Niagara's com.tridium.workbench.web.browser.interop.BroadcastChannel: an engine's bridge that lets pages of
// different browser widgets talk through the HTML BroadcastChannel API.
package com.tridium.workbench.web.browser.interop;

import com.tridium.workbench.web.browser.BIWebBrowserImpl;
import java.io.IOException;

public interface BroadcastChannel
{
  void attach(BIWebBrowserImpl browser);
  void detach(BIWebBrowserImpl browser);
  void injectBroadcastJs(BIWebBrowserImpl browser) throws IOException;
}
