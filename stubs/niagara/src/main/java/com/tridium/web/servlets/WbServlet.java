// Stand-in for Niagara's com.tridium.web.servlets.WbServlet: its niagara.jxbrowser.disable switch.
package com.tridium.web.servlets;

public class WbServlet
{
  public static final boolean disableJxBrowser = Boolean.getBoolean("niagara.jxbrowser.disable");
}
