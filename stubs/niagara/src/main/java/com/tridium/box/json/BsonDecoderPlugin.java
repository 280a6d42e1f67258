// Stand-in for Niagara's com.tridium.box.json.BsonDecoderPlugin: decodes a value from its JSON encoding,
// {"t":"module:Type","v":{"prop":"simple string", "complexProp":{"v":{...}}}} ("t" may be left out for a frozen property).
package com.tridium.box.json;

import java.util.LinkedHashMap;
import java.util.Map;
import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;

public final class BsonDecoderPlugin
{
  public static BObject unmarshal(String json)
  {
    if (json == null) throw new BajaRuntimeException("No value encoding");
    int[] pos = { 0 };
    Object o = parse(json, pos);
    if (!(o instanceof Map)) throw new BajaRuntimeException("Value encoding is not an object: " + json);
    return decode((Map<?, ?>)o, null);
  }

  private static BValue decode(Map<?, ?> m, BValue def)
  {
    try { return decodeValue(m, def); }
    catch (java.io.IOException e) { throw new BajaRuntimeException(e); }
  }

  private static BValue decodeValue(Map<?, ?> m, BValue def)
    throws java.io.IOException
  {
    Object t = m.get("t");
    BValue v = t != null ? (BValue)Sys.getType((String)t).getInstance() : def.newCopy(true);
    Object body = m.get("v");
    if (v instanceof BSimple) return (BValue)((BSimple)v).decodeFromString(String.valueOf(body));
    BComplex c = (BComplex)v;
    if (body instanceof Map)
      for (Map.Entry<?, ?> e : ((Map<?, ?>)body).entrySet())
      {
        String name = (String)e.getKey();
        Property p = c.getProperty(name);
        Object x = e.getValue();
        BValue kv = x instanceof Map ? decode((Map<?, ?>)x, p == null ? null : c.get(p))
                  : p != null ? (BValue)((BSimple)c.get(p)).decodeFromString(String.valueOf(x)) : BString.make(String.valueOf(x));
        if (p != null) c.set(p, kv);
        else if (c instanceof BComponent) ((BComponent)c).add(name, kv);
        else throw new BajaRuntimeException("No property " + name + " on " + c.getType());
      }
    return c;
  }

  /** Parses a JSON value: objects become maps, strings strings, other literals their text. */
  private static Object parse(String s, int[] pos)
  {
    skip(s, pos);
    char ch = s.charAt(pos[0]);
    if (ch == '{')
    {
      Map<String, Object> m = new LinkedHashMap<>();
      pos[0]++;
      skip(s, pos);
      if (s.charAt(pos[0]) == '}') { pos[0]++; return m; }
      while (true)
      {
        String key = (String)parse(s, pos);
        skip(s, pos);
        expect(s, pos, ':');
        m.put(key, parse(s, pos));
        skip(s, pos);
        if (s.charAt(pos[0]) == '}') { pos[0]++; return m; }
        expect(s, pos, ',');
      }
    }
    if (ch == '"')
    {
      StringBuilder sb = new StringBuilder();
      for (pos[0]++; s.charAt(pos[0]) != '"'; pos[0]++)
      {
        char c = s.charAt(pos[0]);
        if (c != '\\') { sb.append(c); continue; }
        c = s.charAt(++pos[0]);
        if (c == 'u') { sb.append((char)Integer.parseInt(s.substring(pos[0] + 1, pos[0] + 5), 16)); pos[0] += 4; }
        else sb.append(c == 'n' ? '\n' : c == 't' ? '\t' : c == 'r' ? '\r' : c);
      }
      pos[0]++;
      return sb.toString();
    }
    int start = pos[0];
    while (pos[0] < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos[0])) < 0) pos[0]++;
    return s.substring(start, pos[0]);
  }

  private static void skip(String s, int[] pos) { while (Character.isWhitespace(s.charAt(pos[0]))) pos[0]++; }

  private static void expect(String s, int[] pos, char c)
  {
    if (s.charAt(pos[0]) != c) throw new BajaRuntimeException("JSON: '" + c + "' expected at " + pos[0]);
    pos[0]++;
  }
}
