// Stand-in for Niagara's com.tridium.workbench.shell.NiagaraWbApplet: the Workbench shell a browser applet (WbApplet) embeds.
package com.tridium.workbench.shell;

import java.applet.Applet;

public class NiagaraWbApplet extends NiagaraWbWebStartShell
{
  protected NiagaraWbApplet(Applet applet) { super(applet); }
}
