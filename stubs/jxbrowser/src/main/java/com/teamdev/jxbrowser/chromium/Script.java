// Stand-in for the script side of JxBrowser (Chromium has V8, the stand-in has no script engine): reads only plain
// statements (calls, property reads, assignments, delete, var, literals, object/array literals, string +) on the window's
// objects, so Java call-backs, the window's built-ins (alert, open, location, history...) and set values can be reached.
package com.teamdev.jxbrowser.chromium;

import java.util.ArrayList;
import java.util.List;

final class Script
{
  Script(JSObject window, String src) { this.window = window; this.src = src; tokenize(); }

  static final class ScriptException extends RuntimeException { ScriptException(String m) { super(m); } }

  /** Runs the statements; answers the value of the last one. */
  JSValue run()
  {
    JSValue last = JSValue.UNDEFINED;
    while (!at(EOF))
    {
      if (eat(";")) continue;
      last = statement();
    }
    return last;
  }

  private JSValue statement()
  {
    if (eat("delete")) { Ref r = postfix(); if (r.base != null) r.base.removeProperty(r.name); return new JSBoolean(true); }
    if (eat("var") || eat("let") || eat("const"))
    {
      String name = next().text;
      JSValue v = eat("=") ? expr() : JSValue.UNDEFINED;
      window.setProperty(name, v);
      return JSValue.UNDEFINED;
    }
    Ref r = postfixOrExpr();
    if (eat("="))
    {
      if (r.name == null || r.base == null) throw new ScriptException("SyntaxError: invalid assignment target");
      JSValue v = expr();
      r.base.setProperty(r.name, v);
      return v;
    }
    return r.value;
  }

  private Ref postfixOrExpr()
  {
    if (at("!") || at("-")) return new Ref(null, null, expr());
    int mark = pos;
    Ref r = postfix();
    if (at("+") || at("!=") || at("!==")) { pos = mark; return new Ref(null, null, expr()); }
    return r;
  }

  private JSValue expr()
  {
    JSValue v = unary();
    // Here != acts as !== with no type conversion, so 1 != '1' is true, where JavaScript gives
    // false.
    while (true)
    {
      if (eat("+")) { JSValue b = unary(); v = v.isNumber() && b.isNumber() ? new JSNumber(v.asNumber().getDouble() + b.asNumber().getDouble()) : new JSString(str(v) + str(b)); }
      else if (eat("!==") || eat("!=")) v = new JSBoolean(!same(v, unary()));
      else return v;
    }
  }

  private JSValue unary()
  {
    if (eat("!")) return new JSBoolean(!truthy(unary()));
    if (eat("-")) return new JSNumber(-unary().asNumber().getDouble());
    return postfix().value;
  }

  private Ref postfix()
  {
    Ref r = primary();
    while (true)
    {
      if (eat(".")) r = member(r.value, next().text);
      else if (eat("[")) { JSValue k = expr(); expect("]"); r = member(r.value, str(k)); }
      else if (eat("("))
      {
        List<JSValue> args = new ArrayList<>();
        while (!eat(")")) { args.add(expr()); eat(","); if (at(EOF)) throw new ScriptException("SyntaxError: missing )"); }
        if (!r.value.isFunction()) throw new ScriptException("TypeError: " + (r.name == null ? "value" : r.name) + " is not a function");
        r = new Ref(null, null, r.value.asFunction().invoke(r.base == null ? window : r.base, args.toArray()));
      }
      else return r;
    }
  }

  private Ref member(JSValue target, String name)
  {
    if (target.isNull() || target.isUndefined()) throw new ScriptException("TypeError: Cannot read property '" + name + "' of " + target);
    if (target instanceof JSObject) return new Ref((JSObject)target, name, ((JSObject)target).getProperty(name));
    // Of a string only length is read; any other member is undefined, so calling a string method
    // such as trim throws 'value is not a function', unlike JavaScript.
    if (target.isString() && name.equals("length")) return new Ref(null, null, new JSNumber(target.asString().getStringValue().length()));
    return new Ref(null, null, JSValue.UNDEFINED);
  }

  private Ref primary()
  {
    Tok t = next();
    switch (t.kind)
    {
      case 's': return new Ref(null, null, new JSString(t.text));
      case 'n': return new Ref(null, null, new JSNumber(Double.parseDouble(t.text)));
      case 'i':
        switch (t.text)
        {
          case "true": return new Ref(null, null, new JSBoolean(true));
          case "false": return new Ref(null, null, new JSBoolean(false));
          case "null": return new Ref(null, null, JSValue.NULL);
          case "undefined": return new Ref(null, null, JSValue.UNDEFINED);
          case "window": return new Ref(null, null, window);
          case "function": case "new": case "class": case "if": case "for": case "while": case "async": case "await": case "typeof": case "return": case "this":
            throw new ScriptException("SyntaxError: '" + t.text + "' needs a script engine (the JxBrowser stand-in has none)");
          default: return new Ref(window, t.text, window.getProperty(t.text));
        }
      case 'p':
        if (t.text.equals("(")) { JSValue v = expr(); expect(")"); return new Ref(null, null, v); }
        if (t.text.equals("["))
        {
          List<JSValue> items = new ArrayList<>();
          while (!eat("]")) { items.add(expr()); eat(","); if (at(EOF)) throw new ScriptException("SyntaxError: missing ]"); }
          return new Ref(null, null, new JSArray(items));
        }
        if (t.text.equals("{"))
        {
          JSObject o = new JSObject();
          while (!eat("}"))
          {
            String key = next().text;
            expect(":");
            o.setProperty(key, expr());
            eat(",");
            if (at(EOF)) throw new ScriptException("SyntaxError: missing }");
          }
          return new Ref(null, null, o);
        }
      default: throw new ScriptException("SyntaxError: Unexpected token '" + t.text + "' (the JxBrowser stand-in has no script engine)");
    }
  }

  static String str(JSValue v) { return v.isString() ? v.asString().getStringValue() : v.toString(); }
  static boolean truthy(JSValue v)
  {
    if (v.isNull() || v.isUndefined()) return false;
    if (v.isBoolean()) return v.asBoolean().getBooleanValue();
    if (v.isNumber()) return v.asNumber().getDouble() != 0;
    if (v.isString()) return !v.asString().getStringValue().isEmpty();
    return true;
  }
  private static boolean same(JSValue a, JSValue b) { return a == b || (!(a instanceof JSObject) && a.getClass() == b.getClass() && String.valueOf(a.v).equals(String.valueOf(b.v))); }

////////////////////////////////////////////////////////////////
// Tokens
////////////////////////////////////////////////////////////////

  private static final class Tok { Tok(char k, String t) { kind = k; text = t; } final char kind; final String text; }
  private static final class Ref { Ref(JSObject b, String n, JSValue v) { base = b; name = n; value = v; } final JSObject base; final String name; final JSValue value; }
  private static final Tok EOF_TOK = new Tok('e', "<end>");
  private static final String EOF = "<end>";
  /**
   * ===, ==, =>, &&, ||, *, /, <, >, ? and % are tokenized, but no parsing rule reads them, so a
   * script that uses any of them ends in a SyntaxError 'Unexpected token', where JavaScript would
   * evaluate it.
   */
  private static final String[] PUNCT = { "===", "!==", "==", "!=", "=>", "&&", "||", ".", ",", "(", ")", "[", "]", "{", "}", ":", ";", "=", "+", "-", "!", "*", "/", "<", ">", "?", "%" };

  private void tokenize()
  {
    int i = 0, n = src.length();
    outer:
    while (i < n)
    {
      char c = src.charAt(i);
      if (Character.isWhitespace(c)) { i++; continue; }
      if (src.startsWith("//", i)) { while (i < n && src.charAt(i) != '\n') i++; continue; }
      if (src.startsWith("/*", i)) { int e = src.indexOf("*/", i + 2); i = e < 0 ? n : e + 2; continue; }
      if (c == '"' || c == '\'')
      {
        StringBuilder sb = new StringBuilder();
        for (i++; i < n && src.charAt(i) != c; i++)
        {
          char d = src.charAt(i);
          if (d == '\\' && i + 1 < n)
          {
            char e = src.charAt(++i);
            if (e == 'u' && i + 4 < n) { sb.append((char)Integer.parseInt(src.substring(i + 1, i + 5), 16)); i += 4; }
            else sb.append(e == 'n' ? '\n' : e == 't' ? '\t' : e == 'r' ? '\r' : e);
          }
          else sb.append(d);
        }
        i++;
        toks.add(new Tok('s', sb.toString()));
        continue;
      }
      if (Character.isDigit(c))
      {
        int s = i;
        while (i < n && (Character.isDigit(src.charAt(i)) || src.charAt(i) == '.')) i++;
        toks.add(new Tok('n', src.substring(s, i)));
        continue;
      }
      if (Character.isJavaIdentifierStart(c))
      {
        int s = i;
        while (i < n && Character.isJavaIdentifierPart(src.charAt(i))) i++;
        toks.add(new Tok('i', src.substring(s, i)));
        continue;
      }
      for (String p : PUNCT) if (src.startsWith(p, i)) { toks.add(new Tok('p', p)); i += p.length(); continue outer; }
      throw new ScriptException("SyntaxError: Invalid or unexpected token '" + c + "'");
    }
  }

  private boolean at(String s) { return s == EOF ? pos >= toks.size() : pos < toks.size() && toks.get(pos).kind != 's' && toks.get(pos).text.equals(s); }
  private boolean eat(String s) { if (at(s)) { pos++; return true; } return false; }
  private Tok next() { return pos < toks.size() ? toks.get(pos++) : EOF_TOK; }
  private void expect(String s) { if (!eat(s)) throw new ScriptException("SyntaxError: expected '" + s + "' at " + (pos < toks.size() ? toks.get(pos).text : "end")); }

  private final JSObject window;
  private final String src;
  private final List<Tok> toks = new ArrayList<>();
  private int pos;
}
