// Stand-in for Niagara's javax.baja.util.LexiconText: a lexicon key whose text is looked up when asked.
package javax.baja.util;

import javax.baja.sys.Context;

public final class LexiconText
{
  public static LexiconText make(String module, String key) { return new LexiconText(module, key); }
  private LexiconText(String module, String key) { this.module = module; this.key = key; }
  public String getText(Context cx) { return Lexicon.make(module).getText(key); }
  public String toString() { return getText(null); }
  private final String module, key;
}
