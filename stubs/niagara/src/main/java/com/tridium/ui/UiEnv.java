// Stand-in for Niagara's com.tridium.ui.UiEnv: the UI environment; invokeLater runs work on the UI thread (here: at once, on the caller's).
package com.tridium.ui;

public class UiEnv
{
  public static UiEnv get() { return INSTANCE; }
  public void invokeLater(Runnable r) { r.run(); }
  private static final UiEnv INSTANCE = new UiEnv();
}
