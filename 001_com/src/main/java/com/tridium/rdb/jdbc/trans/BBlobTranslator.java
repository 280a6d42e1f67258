/*
 * Stores a BBlob's bytes in a blob column and rebuilds a BBlob from the bytes read back, relying
 * on the shared blob base class for the byte transport in both directions.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BBlob;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BBlobTranslator manages translating between a BBlob and a Blob
 */
public class BBlobTranslator
    extends BAbstractBlobTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BBlobTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    // The value must be a BBlob, or the cast throws ClassCastException before anything is bound;
    // the array from copyBytes goes straight to setBytes.
    setBytes(prep, index, ((BBlob)value).copyBytes());
  }

  public BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    byte[] bytes = getBytes(rs, index);

    // null from getBytes, which means the column gave no stream, maps to BBlob.DEFAULT; an empty
    // array is not treated this way and still goes to BBlob.make.
    if (bytes == null)
    {
      return BBlob.DEFAULT;
    }
    else
    {
      return BBlob.make(bytes);
    }
  }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * @return <code>Sys.loadType({this class})</code>
   */
  @Override
  public Type getType() { return TYPE; }

  /**
   * Static Type instance
   */
  public static final Type TYPE = Sys.loadType(BBlobTranslator.class);

}
