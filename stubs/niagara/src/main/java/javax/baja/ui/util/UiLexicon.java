// Stand-in for Niagara's javax.baja.ui.util.UiLexicon: the lexicons of the UI modules.
package javax.baja.ui.util;

import javax.baja.util.Lexicon;

public final class UiLexicon
{
  public static Lexicon bajaui() { return Lexicon.make("bajaui"); }
}
