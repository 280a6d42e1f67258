// Stand-in for Niagara's com.tridium.ui.awt.AwtShellManager: the rendering hints Workbench draws with.
package com.tridium.ui.awt;

import java.awt.RenderingHints;
import java.util.HashMap;
import java.util.Map;

public class AwtShellManager
{
  public static final Map<RenderingHints.Key, Object> highQuality = new HashMap<>();
  static
  {
    highQuality.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    highQuality.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
    highQuality.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
  }
}
