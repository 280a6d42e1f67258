/*
 * Base for translators that keep a value as raw bytes in a blob column: subclasses turn their
 * value into a byte array and pass it to setBytes when writing, and call getBytes when reading
 * before rebuilding their value.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public abstract class BAbstractBlobTranslator
    extends BColumnTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  public BAbstractBlobTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public BSqlType getSqlType()
  {
    return BSqlType.sqlBlob;
  }

  /**
   * The stream branch declares the whole array length, so bytes must be non-null there; dialects
   * that report no default blob handling take the bytes through their own setBlobValue instead.
   */
  protected void setBytes( RdbmsPreparedStatement prep, int index, byte[] bytes )
  {
    if (getDialect().usesDefaultBlobTranslator())
    {
      prep.setBinaryStream(index, new ByteArrayInputStream(bytes), bytes.length);
    }
    else
    {
      getDialect().setBlobValue(prep, index, bytes);
    }

  }

  /**
   * Returns null when the column yields no stream; any failure, I/O included, is rethrown as a
   * BajaRuntimeException wrapping the cause.
   */
  protected byte[] getBytes( RdbmsResultSet rs, int index )
  {
    try
    {
      InputStream is = rs.getBinaryStream(index);

      if (is == null)
      {
        return null;
      }

      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] buf = new byte[1024];
      int num = -1;

      // read returns -1 at end of stream, so chunks of up to 1024 bytes are copied until then; an
      // empty stream gives an empty array, not null.
      while ((num = is.read(buf, 0, buf.length)) >= 0)
      {
        baos.write(buf, 0, num);
      }

      return baos.toByteArray();
    }
    catch (Exception e)
    {
      throw new BajaRuntimeException(e);
    }

  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * @return <code>Sys.loadType({this class})</code>
   */
  public Type getType() { return TYPE; }

  /**
   * Static Type instance
   */
  public static final Type TYPE = Sys.loadType(BAbstractBlobTranslator.class);

}
