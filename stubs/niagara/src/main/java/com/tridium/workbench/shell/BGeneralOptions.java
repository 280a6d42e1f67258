// Stand-in for Niagara's com.tridium.workbench.shell.BGeneralOptions: Workbench's general options (the font size).
package com.tridium.workbench.shell;

import javax.baja.sys.BComponent;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BGeneralOptions
  extends BComponent
{
  public static final Property fontSize = newProperty(0, BFontSize.DEFAULT, null);

  public static BGeneralOptions make() { return INSTANCE; }
  public BFontSize getFontSize() { return (BFontSize)get(fontSize); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BGeneralOptions.class);
  private static final BGeneralOptions INSTANCE = new BGeneralOptions();
}
