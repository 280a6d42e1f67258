// Stand-in for Niagara's com.tridium.workbench.web.browser.BWebBrowserOptions: the user's web-browser options.
package com.tridium.workbench.web.browser;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BWebBrowserOptions
  extends BComponent
{
  public static final Property webDevelopmentTools = newProperty(0, false, null);

  public static BWebBrowserOptions get() { return INSTANCE; }
  public boolean getWebDevelopmentTools() { return getBoolean(webDevelopmentTools); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebBrowserOptions.class);
  private static final BWebBrowserOptions INSTANCE = new BWebBrowserOptions();
}
