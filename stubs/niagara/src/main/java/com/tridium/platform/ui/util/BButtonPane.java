// Stand-in for Niagara's com.tridium.platform.ui.util.BButtonPane: a row of buttons, one a command.
package com.tridium.platform.ui.util;

import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.ui.BButton;
import javax.baja.ui.Command;
import javax.baja.ui.pane.BGridPane;

public class BButtonPane
  extends BGridPane
{
  public BButtonPane() { }
  public BButtonPane(Command[] commands)
  {
    super(commands.length);
    for (Command c : commands) add(null, new BButton(c));
  }

  /** The button whose text is the label, or null. */
  public BButton getButton(String label)
  {
    for (BButton b : getChildren(BButton.class)) if (b.getText().equals(label)) return b;
    return null;
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BButtonPane.class);
}
