// Stand-in for Niagara's com.tridium.workbench.web.browser.BWebWidget: its debug switch (niagara.webWidget.debugDelay).
package com.tridium.workbench.web.browser;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;

public class BWebWidget
  extends BWidget
{
  public static final boolean DEBUG_DELAY = Boolean.getBoolean("niagara.webWidget.debugDelay");

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BWebWidget.class);
}
