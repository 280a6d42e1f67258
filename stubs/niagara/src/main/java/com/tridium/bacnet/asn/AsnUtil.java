// Stand-in for Niagara's com.tridium.bacnet.asn.AsnUtil: BACnet application-tagged encoding and decoding of property values.
package com.tridium.bacnet.asn;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import javax.baja.bacnet.datatypes.BBacnetObjectIdentifier;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BEnum;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BNumber;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;

public final class AsnUtil
{
  public static final int UNSIGNED = 2, REAL = 4, CHARACTER_STRING = 7, ENUMERATED = 9, OBJECT_IDENTIFIER = 12;

////////////////////////////////////////////////////////////////
// Encode
////////////////////////////////////////////////////////////////

  public static byte[] toAsnUnsigned(long v) { return tagged(UNSIGNED, unsigned(v)); }
  public static byte[] toAsnEnumerated(int v) { return tagged(ENUMERATED, unsigned(v & 0xFFFFFFFFL)); }
  public static byte[] toAsnObjectId(BBacnetObjectIdentifier id) { return tagged(OBJECT_IDENTIFIER, fixed(id.getId() & 0xFFFFFFFFL, 4)); }
  public static byte[] toAsnReal(float f) { return tagged(REAL, fixed(Float.floatToIntBits(f) & 0xFFFFFFFFL, 4)); }
  public static byte[] toAsnBoolean(boolean b) { return new byte[] { (byte)(0x10 | (b ? 1 : 0)) }; }

  public static byte[] toAsnCharacterString(String s)
  {
    byte[] b = s.getBytes(StandardCharsets.UTF_8), v = new byte[b.length + 1];   // character set 0: UTF-8
    System.arraycopy(b, 0, v, 1, b.length);
    return tagged(CHARACTER_STRING, v);
  }

  /** Encodes a value by its type: BLong unsigned, BInteger or BEnum enumerated, BString, object id, boolean, real. */
  public static byte[] toAsn(BValue v)
  {
    if (v instanceof BBoolean) return toAsnBoolean(((BBoolean)v).getBoolean());
    if (v instanceof BLong) return toAsnUnsigned(((BLong)v).getLong());
    if (v instanceof BInteger) return toAsnEnumerated(((BInteger)v).getInt());
    if (v instanceof BEnum) return toAsnEnumerated(((BEnum)v).getOrdinal());
    if (v instanceof BString) return toAsnCharacterString(v.toString());
    if (v instanceof BBacnetObjectIdentifier) return toAsnObjectId((BBacnetObjectIdentifier)v);
    if (v instanceof BNumber) return toAsnReal(((BNumber)v).getFloat());
    throw new BajaRuntimeException("No ASN encoding for " + v.getType());
  }

  /** Encodes the values one after the other, as an array property is read. */
  public static byte[] toAsn(BValue[] vs)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (BValue v : vs) out.writeBytes(toAsn(v));
    return out.toByteArray();
  }

  private static byte[] unsigned(long v)
  {
    int n = 1;
    while (n < 8 && (v >>> (8 * n)) != 0) n++;
    return fixed(v, n);
  }

  private static byte[] fixed(long v, int n)
  {
    byte[] b = new byte[n];
    for (int i = 0; i < n; i++) b[i] = (byte)(v >>> (8 * (n - 1 - i)));
    return b;
  }

  private static byte[] tagged(int tag, byte[] v)
  {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (v.length <= 4) out.write(tag << 4 | v.length);
    else if (v.length <= 253) { out.write(tag << 4 | 5); out.write(v.length); }
    else { out.write(tag << 4 | 5); out.write(254); out.write(v.length >> 8); out.write(v.length & 0xFF); }
    out.writeBytes(v);
    return out.toByteArray();
  }

////////////////////////////////////////////////////////////////
// Decode
////////////////////////////////////////////////////////////////

  public static long fromAsnUnsignedInteger(byte[] b) { return number(expect(b, UNSIGNED)); }
  public static int fromAsnUnsignedInt(byte[] b) { return (int)fromAsnUnsignedInteger(b); }
  public static int fromAsnEnumerated(byte[] b) { return (int)number(expect(b, ENUMERATED)); }
  /**
   * The character-set byte is skipped and the rest is always read as UTF-8, whereas BACnet also
   * defines other sets such as ISO 8859-1 and UCS-2.
   */
  public static String fromAsnCharacterString(byte[] b) { byte[] v = expect(b, CHARACTER_STRING); return new String(v, 1, v.length - 1, StandardCharsets.UTF_8); }

  /** Decodes every application-tagged value in the buffer. */
  public static BValue[] fromAsn(byte[] b)
  {
    List<BValue> l = new ArrayList<>();
    for (int[] pos = { 0 }; pos[0] < b.length; )
    {
      int tag = (b[pos[0]] & 0xFF) >> 4;
      if (tag == 1) { l.add(BBoolean.make((b[pos[0]++] & 7) != 0)); continue; }
      byte[] v = value(b, pos);
      switch (tag)
      {
        case UNSIGNED: l.add(BLong.make(number(v))); break;
        case ENUMERATED: l.add(BInteger.make((int)number(v))); break;
        case CHARACTER_STRING: l.add(BString.make(new String(v, 1, v.length - 1, StandardCharsets.UTF_8))); break;
        case OBJECT_IDENTIFIER: l.add(BBacnetObjectIdentifier.make((int)number(v))); break;
        case REAL: l.add(javax.baja.sys.BFloat.make(Float.intBitsToFloat((int)number(v)))); break;
        // Tags the stub lacks reach here and throw, such as null (0), signed integer (3), double
        // (5), octet string (6), bit string (8), date (10) and time (11), though BACnet defines
        // them all.
        default: throw new BajaRuntimeException("Cannot decode ASN application tag " + tag);
      }
    }
    return l.toArray(new BValue[0]);
  }

  private static byte[] expect(byte[] b, int tag)
  {
    int t = (b[0] & 0xFF) >> 4;
    if (t != tag) throw new BajaRuntimeException("ASN application tag " + t + " where " + tag + " was expected");
    return value(b, new int[] { 0 });
  }

  private static byte[] value(byte[] b, int[] pos)
  {
    int p = pos[0], len = b[p++] & 7;
    if (len == 5)
    {
      len = b[p++] & 0xFF;
      // A length byte of 255 is read here as a length of 255 bytes, unlike BACnet, where 255
      // announces a four-byte length.
      if (len == 254) { len = (b[p] & 0xFF) << 8 | (b[p + 1] & 0xFF); p += 2; }
    }
    byte[] v = java.util.Arrays.copyOfRange(b, p, p + len);
    pos[0] = p + len;
    return v;
  }

  private static long number(byte[] v)
  {
    long n = 0;
    for (byte x : v) n = n << 8 | (x & 0xFF);
    return n;
  }
}
