// Stand-in for Niagara's bql: scheme (com.tridium.bql): on a table of history records, "select * where <predicate>" keeps the rows the
// predicate accepts (col op literal, joined by and/or/not and parentheses; ops = != < <= > >= like), and
// "history:HistoryRollup.rollup(baja:RelTime 'ms')" rolls the values up per interval. An empty query returns its base.
package com.tridium.bql;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.tridium.history.collection.BRecordTable;

import javax.baja.history.BHistoryConfig;
import javax.baja.history.BHistoryId;
import javax.baja.history.BHistoryRecord;
import javax.baja.history.BTrendRecord;
import javax.baja.naming.BOrdScheme;
import javax.baja.naming.OrdQuery;
import javax.baja.naming.OrdTarget;
import javax.baja.naming.SyntaxException;
import javax.baja.naming.UnresolvedException;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BEnum;
import javax.baja.sys.BINumeric;
import javax.baja.sys.BInteger;
import javax.baja.sys.BObject;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

public class BBqlScheme
  extends BOrdScheme
{
  public static final BBqlScheme INSTANCE = new BBqlScheme();
  private BBqlScheme() { super("bql"); }

  public OrdTarget resolve(OrdTarget base, OrdQuery query)
  {
    String body = query.getBody().trim();
    if (body.isEmpty()) return new OrdTarget(base, base.get());
    if (!(base.get() instanceof BRecordTable)) throw new UnresolvedException("bql needs a table of history records: " + query);
    BRecordTable t = (BRecordTable)base.get();
    Matcher roll = ROLLUP.matcher(body);
    if (roll.matches()) return new OrdTarget(base, rollup(t, Long.parseLong(roll.group(1))));
    Matcher m = SELECT.matcher(body);
    // Anything other than select * with an optional where clause, such as a column list or a from
    // clause, throws SyntaxException here, where Niagara's BQL accepts it.
    if (!m.matches()) throw new SyntaxException("Unsupported bql: " + body);
    if (m.group(1) == null) return new OrdTarget(base, t);
    List<Object> tokens = tokenize(m.group(1));
    List<BHistoryRecord> kept = new ArrayList<>();
    for (BHistoryRecord r : t.getRecords())
    {
      int[] pos = { 0 };
      if (or(tokens, pos, r)) kept.add(r);
      if (pos[0] != tokens.size()) throw new SyntaxException("Unexpected " + tokens.get(pos[0]) + " in " + body);
    }
    return new OrdTarget(base, new BRecordTable(t.getConfig(), kept));
  }

////////////////////////////////////////////////////////////////
// Predicate
////////////////////////////////////////////////////////////////

  private static final Pattern SELECT = Pattern.compile("(?is)select\\s+\\*(?:\\s+where\\s+(.+))?");
  private static final Pattern ROLLUP = Pattern.compile("(?s)history:HistoryRollup\\.rollup\\(\\s*baja:RelTime\\s+'(\\d+)'\\s*\\)");
  private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|<=|>=|!=|<>|=|<|>|\\(|\\)|[\\w.\\-+:]+)");

  private static List<Object> tokenize(String s)
  {
    List<Object> l = new ArrayList<>();
    String str = s.trim();
    Matcher m = TOKEN.matcher(str);
    int at = 0;
    while (at < str.length())
    {
      if (!m.find(at) || m.start() != at) throw new SyntaxException("Bad predicate at: " + str.substring(at));
      l.add(m.group(1));
      at = m.end();
    }
    return l;
  }

  private static String peek(List<Object> t, int[] p) { return p[0] < t.size() ? (String)t.get(p[0]) : null; }

  private static boolean or(List<Object> t, int[] p, BHistoryRecord r)
  {
    boolean v = and(t, p, r);
    while ("or".equalsIgnoreCase(peek(t, p))) { p[0]++; boolean w = and(t, p, r); v = v || w; }
    return v;
  }

  private static boolean and(List<Object> t, int[] p, BHistoryRecord r)
  {
    boolean v = not(t, p, r);
    while ("and".equalsIgnoreCase(peek(t, p))) { p[0]++; boolean w = not(t, p, r); v = v && w; }
    return v;
  }

  private static boolean not(List<Object> t, int[] p, BHistoryRecord r)
  {
    if ("not".equalsIgnoreCase(peek(t, p))) { p[0]++; return !not(t, p, r); }
    if ("(".equals(peek(t, p)))
    {
      p[0]++;
      boolean v = or(t, p, r);
      if (!")".equals(peek(t, p))) throw new SyntaxException("Missing )");
      p[0]++;
      return v;
    }
    String col = peek(t, p); p[0]++;
    String op = peek(t, p); p[0]++;
    String lit = peek(t, p); p[0]++;
    if (col == null || op == null || lit == null) throw new SyntaxException("Incomplete predicate");
    BValue cell = r.get(col);
    if (cell == null) throw new SyntaxException("No column " + col);
    return compare(cell, op.toLowerCase(), lit);
  }

  private static boolean compare(BValue cell, String op, String lit)
  {
    String s = lit.startsWith("'") ? lit.substring(1, lit.length() - 1).replace("''", "'") : lit;
    int c;
    if (op.equals("like")) return String.valueOf(cell).matches(s.replace("%", ".*").replace("_", "."));
    if (cell instanceof BINumeric && !(cell instanceof BEnum)) c = Double.compare(((BINumeric)cell).getNumeric(), Double.parseDouble(s));
    else if (cell instanceof BBoolean) c = Boolean.compare(((BBoolean)cell).getBoolean(), Boolean.parseBoolean(s));
    else if (cell instanceof BEnum && s.matches("-?\\d+")) c = Integer.compare(((BEnum)cell).getOrdinal(), Integer.parseInt(s));
    else if (cell instanceof BEnum) c = ((BEnum)cell).getTag().compareTo(s);
    else if (cell instanceof BAbsTime) c = Long.compare(((BAbsTime)cell).getMillis(), BAbsTime.make(s).getMillis());
    else c = String.valueOf(cell).compareTo(s);
    switch (op)
    {
      case "=": return c == 0;
      case "!=": case "<>": return c != 0;
      case "<": return c < 0;
      case "<=": return c <= 0;
      case ">": return c > 0;
      case ">=": return c >= 0;
      default: throw new SyntaxException("Unknown operator " + op);
    }
  }

////////////////////////////////////////////////////////////////
// Rollup
////////////////////////////////////////////////////////////////

  /** One row per interval (aligned on the epoch): count, min, max, avg, sum of the numeric value (boolean 0/1, enum ordinal). */
  static BRecordTable rollup(BRecordTable t, long interval)
  {
    Map<Long, List<Double>> groups = new LinkedHashMap<>();
    for (BHistoryRecord r : t.getRecords())
    {
      if (!(r instanceof BTrendRecord)) continue;
      BValue v = ((BTrendRecord)r).getValue();
      double d = v instanceof BBoolean ? (((BBoolean)v).getBoolean() ? 1 : 0) : v instanceof BEnum ? ((BEnum)v).getOrdinal() : v instanceof BINumeric ? ((BINumeric)v).getNumeric() : Double.NaN;
      if (Double.isNaN(d)) continue;
      long key = Math.floorDiv(r.getTimestamp().getMillis(), interval) * interval;
      groups.computeIfAbsent(key, k -> new ArrayList<>()).add(d);
    }
    List<BHistoryRecord> rows = new ArrayList<>();
    for (Map.Entry<Long, List<Double>> e : groups.entrySet())
    {
      BRollupRecord rr = new BRollupRecord();
      List<Double> l = e.getValue();
      double sum = 0, min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
      for (double d : l) { sum += d; min = Math.min(min, d); max = Math.max(max, d); }
      rr.setTimestamp(BAbsTime.make(e.getKey(), t.getConfig().getTimeZone()));
      rr.set(BRollupRecord.count, BInteger.make(l.size()));
      rr.set(BRollupRecord.min, BDouble.make(min));
      rr.set(BRollupRecord.max, BDouble.make(max));
      rr.set(BRollupRecord.avg, BDouble.make(sum / l.size()));
      rr.set(BRollupRecord.sum, BDouble.make(sum));
      rows.add(rr);
    }
    BHistoryConfig cfg = new BHistoryConfig(t.getConfig().getId(), BTypeSpec.make(BRollupRecord.TYPE));
    cfg.setTimeZone(t.getConfig().getTimeZone());
    return new BRecordTable(cfg, rows);
  }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBqlScheme.class);
}
