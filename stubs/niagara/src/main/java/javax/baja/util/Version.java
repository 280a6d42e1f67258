// Stand-in for Niagara's javax.baja.util.Version: a dotted version number that compares part by part.
package javax.baja.util;

public class Version
  implements Comparable<Version>
{
  public Version(String s)
  {
    this.s = s == null ? "0" : s.trim();
    String[] p = this.s.split("\\.");
    parts = new int[p.length];
    for (int i = 0; i < p.length; i++)
    {
      String d = p[i].replaceAll("[^0-9].*", "");
      parts[i] = d.isEmpty() ? 0 : Integer.parseInt(d);
    }
  }
  public int compareTo(Version v)
  {
    for (int i = 0; i < Math.max(parts.length, v.parts.length); i++)
    {
      int a = i < parts.length ? parts[i] : 0, b = i < v.parts.length ? v.parts[i] : 0;
      if (a != b) return Integer.compare(a, b);
    }
    return 0;
  }
  public boolean equals(Object o) { return o instanceof Version && compareTo((Version)o) == 0; }
  public int hashCode() { return java.util.Arrays.hashCode(parts); }
  public String toString() { return s; }
  private final String s;
  private final int[] parts;
}
