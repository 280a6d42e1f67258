// Stand-in for Niagara's com.tridium.ui.theme.Theme: the look of the widgets (fonts and fills by name).
package com.tridium.ui.theme;

import javax.baja.gx.BBrush;
import javax.baja.gx.BFont;

public final class Theme
{
  public static WidgetTheme widget() { return WIDGET; }
  public static WidgetTheme label() { return WIDGET; }

  public static class WidgetTheme
  {
    public BFont getBoldText() { return BFont.make("bold 12pt Tahoma"); }
    public BBrush getControlBackground() { return BBrush.make("#ece9d8"); }
  }

  private static final WidgetTheme WIDGET = new WidgetTheme();
}
