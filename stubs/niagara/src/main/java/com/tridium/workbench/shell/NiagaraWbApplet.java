// Stand-in for Niagara's com.tridium.workbench.shell.NiagaraWbApplet: the Workbench shell a browser applet (WbApplet) embeds.
package com.tridium.workbench.shell;

import java.applet.Applet;

public class NiagaraWbApplet extends NiagaraWbWebStartShell
{
  public static NiagaraWbApplet make(Applet applet) { return new NiagaraWbApplet(applet); }

  protected NiagaraWbApplet(Applet applet) { super(applet); }
}
