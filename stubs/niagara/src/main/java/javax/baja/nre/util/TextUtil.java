// Stand-in for Niagara's javax.baja.nre.util.TextUtil: small string helpers.
package javax.baja.nre.util;

import java.util.ArrayList;
import java.util.List;

public final class TextUtil
{
  public static String join(String[] parts, char sep) { return String.join(String.valueOf(sep), parts); }
  public static String truncate(String s, int max) { return s == null || max < 0 || s.length() <= max ? s : s.substring(0, max); }
  public static String replace(String s, String from, String to) { return s.replace(from, to); }
  public static String[] split(String s, char sep)
  {
    List<String> l = new ArrayList<>();
    int start = 0;
    for (int i = 0; i <= s.length(); i++)
      if (i == s.length() || s.charAt(i) == sep) { l.add(s.substring(start, i)); start = i + 1; }
    return l.toArray(new String[0]);
  }
}
