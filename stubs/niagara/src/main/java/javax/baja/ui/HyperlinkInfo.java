// Stand-in for Niagara's javax.baja.ui.HyperlinkInfo: an ord to open and where (BHyperlinkMode).
package javax.baja.ui;

import javax.baja.naming.BOrd;

public class HyperlinkInfo
{
  public HyperlinkInfo(BOrd ord) { this(ord, BHyperlinkMode.replace); }
  public HyperlinkInfo(BOrd ord, BHyperlinkMode mode) { this.ord = ord; this.mode = mode; }
  public BOrd getOrd() { return ord; }
  public BHyperlinkMode getMode() { return mode; }
  public String toString() { return ord + " (" + mode + ")"; }
  private final BOrd ord;
  private final BHyperlinkMode mode;
}
