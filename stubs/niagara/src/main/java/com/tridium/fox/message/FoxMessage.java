// Stand-in for Niagara's com.tridium.fox.message.FoxMessage: an ordered list of named values, written to and read from a data stream.
package com.tridium.fox.message;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FoxMessage
{
  public void add(FoxTuple t) { if (t != null) tuples.add(t); }
  public void add(String name, boolean v) { add(new FoxTuple(name, v)); }
  public void add(String name, int v) { add(new FoxTuple(name, v)); }
  public void add(String name, String v) { if (v != null) add(new FoxTuple(name, v)); }
  public void add(String name, FoxMessage v) { add(new FoxTuple(name, v)); }

  public FoxTuple get(String name)
  {
    for (FoxTuple t : tuples) if (t.name.equals(name)) return t;
    return null;
  }

  public boolean getBoolean(String name, boolean def) { FoxTuple t = get(name); return t == null ? def : (Boolean)t.value; }
  public int getInt(String name, int def) { FoxTuple t = get(name); return t == null ? def : (Integer)t.value; }
  public String getString(String name, String def) { FoxTuple t = get(name); return t == null ? def : (String)t.value; }
  public FoxMessage getMessage(String name) { FoxTuple t = get(name); return t == null ? null : (FoxMessage)t.value; }

  public void write(DataOutput out) throws IOException
  {
    out.writeInt(tuples.size());
    for (FoxTuple t : tuples)
    {
      out.writeUTF(t.name);
      if (t.value instanceof Boolean) { out.writeByte('b'); out.writeBoolean((Boolean)t.value); }
      else if (t.value instanceof Integer) { out.writeByte('i'); out.writeInt((Integer)t.value); }
      else if (t.value instanceof FoxMessage) { out.writeByte('m'); ((FoxMessage)t.value).write(out); }
      else { out.writeByte('s'); out.writeUTF(String.valueOf(t.value)); }
    }
  }

  public static FoxMessage read(DataInput in) throws IOException
  {
    FoxMessage m = new FoxMessage();
    for (int n = in.readInt(); n > 0; n--)
    {
      String name = in.readUTF();
      int kind = in.readByte();
      Object v = kind == 'b' ? (Object)in.readBoolean() : kind == 'i' ? (Object)in.readInt() : kind == 'm' ? read(in) : in.readUTF();
      m.add(new FoxTuple(name, v));
    }
    return m;
  }

  public String toString() { return tuples.toString(); }

  private final List<FoxTuple> tuples = new ArrayList<>();
}
