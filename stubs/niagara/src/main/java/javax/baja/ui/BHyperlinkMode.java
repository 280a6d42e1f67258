// Stand-in for Niagara's javax.baja.ui.BHyperlinkMode: where a hyperlink opens (replace the view, a new tab, a new window).
package javax.baja.ui;

import javax.baja.sys.BSimple;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BHyperlinkMode
  extends BSimple
{
  public static final BHyperlinkMode replace = new BHyperlinkMode("replace");
  public static final BHyperlinkMode newTab = new BHyperlinkMode("newTab");
  public static final BHyperlinkMode DEFAULT = replace;
  private BHyperlinkMode(String tag) { this.tag = tag; }
  public String toString() { return tag; }
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BHyperlinkMode.class);
  private final String tag;
}
