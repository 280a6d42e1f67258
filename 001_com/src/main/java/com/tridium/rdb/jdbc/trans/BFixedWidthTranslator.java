package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.io.IOException;

import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BFixedWidthTranslator manages simple types that have a fixed width.
 * The translation works by taking the simple and encoding it into a fixed width
 * character column using encodeToString.
 */
public abstract class BFixedWidthTranslator
    extends BColumnTranslator
{
  /**
   * Constructor.
   */
  public BFixedWidthTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

  /**
   * Get the sql type for this translator.
   */
  public final BSqlType getSqlType()
  {
    // The column is fixed-width character data. Each subclass supplies the width through
    // getColumnWidth, which must fit the longest string encodeToString can produce.
    return BSqlType.sqlChar;
  }

  /**
   * @return  the constant column width required by this translator.
   */
  public abstract int getColumnWidth();

  /**
   * Set the prepared statement value.
   */
  public final void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    try
    {
      // The simple's own string encoding is stored. The decodeFromString call in getResultSetValue
      // must be able to invert it exactly.
      prep.setString(index, ((BSimple)value).encodeToString());
    }
    catch (IOException e)
    {
      throw new BajaRuntimeException(e);
    }

  }

  /**
   * Get the result set value.
   */
  public final BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    try
    {
      // The value type's instance serves only as a decoder, and decodeFromString returns the new
      // value. Every value handled must therefore be of that same type.
      return ((BSimple)
        ((BSimple)getValueType().getInstance())
          .decodeFromString(rs.getString(index)));
    }
    catch (IOException e)
    {
      throw new BajaRuntimeException(e);
    }

  }

  ////////////////////////////////////////////////////////////////
  // Type
  ////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BFixedWidthTranslator.class);

}
