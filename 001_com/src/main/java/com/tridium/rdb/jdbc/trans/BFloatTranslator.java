/*
 * Maps BFloat values to a SQL float column and back. On write it binds the primitive float held by
 * the BFloat as a statement parameter. On read it wraps the float taken from the result set column
 * in a new BFloat.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BFloat;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Translator for float values.
 *
 *
 */
public class BFloatTranslator
  extends BColumnTranslator
{
  public BFloatTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public BSqlType getSqlType()
  {
    // Declares the column as a SQL float, which matches the setFloat and getFloat calls below, so
    // values are not widened or narrowed on the way through.
    return BSqlType.sqlFloat;
  }


  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue value, Context ctx)
  {
    // The value must be a BFloat: any other type throws a ClassCastException, and a null value
    // throws before anything is bound.
    prep.setFloat(column, ((BFloat)value).getFloat());
  }


  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    // The column index is handed straight to the result set, so it uses the same numbering as the
    // caller's query.
    return BFloat.make(rs.getFloat(column));
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFloatTranslator.class);

}
