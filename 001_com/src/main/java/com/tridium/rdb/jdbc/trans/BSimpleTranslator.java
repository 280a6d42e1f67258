/*
 * A generic translator for any BSimple value. It writes the value's string encoding to a varchar
 * column. On read it decodes the stored string with an instance of the translator's configured
 * value type. I/O errors in either direction are rethrown unchecked as BajaRuntimeException.
 */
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
 * Translator for Simple values.
 *
 *
 */
public class BSimpleTranslator
  extends BColumnTranslator
{
  public BSimpleTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public BSqlType getSqlType()
  {
    return BSqlType.sqlVarchar;
  }


  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue value, Context ctx)
  {
    try
    {
      // The value must be a BSimple. Its encodeToString output is the exact text stored, and
      // getResultSetValue later feeds it to decodeFromString.
      prep.setString(column, ((BSimple)value).encodeToString());
    }
    catch (IOException e)
    {
      // Wraps the checked IOException so the method can keep its signature without a throws
      // clause.
      throw new BajaRuntimeException(e);
    }
  }


  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    try
    {
      String str = rs.getString(column);

      // a null column value is decoded as an empty string
      if (str == null) str = "";

      // The configured value type's instance supplies the decoder, so the result has that type. A
      // NULL column reaches the decoder as an empty string, and if that type cannot decode it, the
      // IOException is rethrown below.
      return (BSimple)((BSimple)getValueType().getInstance()).
        decodeFromString(str);
    }
    catch (IOException e)
    {
      throw new BajaRuntimeException(e);
    }
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSimpleTranslator.class);

}
