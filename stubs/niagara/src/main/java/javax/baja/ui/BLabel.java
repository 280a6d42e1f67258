// Stand-in for Niagara's javax.baja.ui.BLabel: a text label.
package javax.baja.ui;

import javax.baja.gx.BFont;
import javax.baja.gx.BImage;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BLabel
  extends BWidget
{
  public static final Property text = newProperty(0, "", null);
  public static final Property font = newProperty(0, BFont.DEFAULT, null);

  public BLabel() { }
  public BLabel(String s) { setText(s); }
  /**
   * The alignment argument is ignored in this stub, so the label keeps its default alignment,
   * unlike Niagara's BLabel, which applies it.
   */
  public BLabel(String s, javax.baja.ui.enums.BHalign halign) { setText(s); }
  public BLabel(BImage icon, String s) { this(s); this.icon = icon; }

  public String getText() { return getString(text); }
  public void setText(String s) { setString(text, s == null ? "" : s); }
  public void setFont(BFont f) { set(font, f); }

  public String describe() { return getText(); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLabel.class);
  private BImage icon;
}
