// Stand-in for Niagara's javax.baja.naming.SlotPath: a path of slot names, and the $xx escaping of names.
package javax.baja.naming;

public class SlotPath
  implements OrdQuery
{
  public SlotPath(String scheme, String[] names) { this.scheme = scheme; this.names = names; }
  public SlotPath(String body) { this("slot", split(body)); }

  private static String[] split(String body)
  {
    String b = body.startsWith("/") ? body.substring(1) : body;
    return b.isEmpty() ? new String[0] : b.split("/");
  }

  public String[] getNames() { return names.clone(); }
  public String getScheme() { return scheme; }
  /**
   * This always starts with "/", so the body "a/b" comes back as "/a/b", whereas Niagara's
   * SlotPath keeps relative paths relative.
   */
  public String getBody() { return "/" + String.join("/", names); }
  public String toString() { return scheme + ":" + getBody(); }

  /** Escapes each character that is not a letter, digit or underscore (or a leading digit) as $xx. */
  public static String escape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      boolean ok = Character.isLetter(c) && c < 128 || c == '_' || Character.isDigit(c) && i > 0;
      if (ok) sb.append(c);
      else if (c < 256) sb.append('$').append(String.format("%02x", (int)c));
      else sb.append("$u").append(String.format("%04x", (int)c));
    }
    return sb.toString();
  }

  public static String unescape(String s)
  {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if (c == '$' && i + 5 < s.length() && s.charAt(i + 1) == 'u') { sb.append((char)Integer.parseInt(s.substring(i + 2, i + 6), 16)); i += 5; }
      else if (c == '$' && i + 2 < s.length()) { sb.append((char)Integer.parseInt(s.substring(i + 1, i + 3), 16)); i += 2; }
      else sb.append(c);
    }
    return sb.toString();
  }

  private final String scheme;
  private final String[] names;
}
