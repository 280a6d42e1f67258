/*
 * Maps BLong values to a SQL long column. It binds the primitive long on write and wraps the long
 * read back in a BLong, with no conversion in either direction.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BLong;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Translator for long values.
 *
 *
 */
public class BLongTranslator
  extends BColumnTranslator
{
  public BLongTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public BSqlType getSqlType()
  {
    // Uses the same SQL long type as BRelTimeTranslator, so both kinds of value share one column
    // type.
    return BSqlType.sqlLong;
  }


  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue value, Context ctx)
  {
    // The value must be a BLong: any other type throws a ClassCastException, and null throws
    // before anything is bound.
    prep.setLong(column, ((BLong)value).getLong());
  }


  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    // Wraps the long taken from the column directly, with no null or range handling of its own.
    return BLong.make(rs.getLong(column));
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLongTranslator.class);

}
