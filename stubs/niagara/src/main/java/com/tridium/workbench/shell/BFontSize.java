// Stand-in for Niagara's com.tridium.workbench.shell.BFontSize: Workbench's font size option.
package com.tridium.workbench.shell;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BFontSize
  extends BSimple
{
  public static final BFontSize normal = new BFontSize("normal");
  public static final BFontSize large = new BFontSize("large");
  public static final BFontSize DEFAULT = normal;
  private BFontSize(String tag) { this.tag = tag; }
  public String toString() { return tag; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFontSize.class);
  private final String tag;
}
