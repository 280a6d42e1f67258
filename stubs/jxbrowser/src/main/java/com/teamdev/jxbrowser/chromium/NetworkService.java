// Stand-in for JxBrowser's NetworkService: the network delegate of a browser context.
package com.teamdev.jxbrowser.chromium;

public class NetworkService
{
  public void setNetworkDelegate(NetworkDelegate d) { delegate = d; }
  public NetworkDelegate getNetworkDelegate() { return delegate; }
  private volatile NetworkDelegate delegate;
}
