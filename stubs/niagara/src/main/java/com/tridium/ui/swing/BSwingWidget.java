// Stand-in for Niagara's com.tridium.ui.swing.BSwingWidget: a widget around a Swing component; mounting it makes the
// component (createContent) and initializes it (doInitialize); unmounting removes it from the shell.
package com.tridium.ui.swing;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BWidget;
import javax.swing.JComponent;

public abstract class BSwingWidget
  extends BWidget
{
  public abstract JComponent createContent();

  public JComponent getSwingContent()
  {
    if (swing == null) swing = createContent();
    return swing;
  }

  protected void doInitialize() { }
  protected void removeFromShell() { swing = null; }

  public void started() throws Exception
  {
    super.started();
    getSwingContent();
    doInitialize();
  }

  public void stopped() throws Exception
  {
    removeFromShell();
    super.stopped();
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSwingWidget.class);

  private JComponent swing;
}
