/*
 * Stores a frozen enum as its integer ordinal in a SQL int column. On read it rebuilds the enum by
 * looking that ordinal up in the range of the translator's configured value type. Stored rows
 * decode to the same tags only while the enum keeps its ordinals.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Translator for frozen enums.
 *
 *
 */
public class BFrozenEnumTranslator
  extends BColumnTranslator
{
  public BFrozenEnumTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public BSqlType getSqlType()
  {
    return BSqlType.sqlInt;
  }


  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue value, Context ctx)
  {
    // Only the ordinal is written, not the tag. For example, an enum value with ordinal 3 is
    // stored as the int 3.
    prep.setInt(column, ((BFrozenEnum)value).getOrdinal());
  }


  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    // Gets an instance of the value type inherited from the base class and resolves the stored int
    // through its range. The result is an enum of the configured type, not a generic integer.
    return ((BFrozenEnum)getValueType().getInstance()).getRange().get(rs.getInt(column));
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BFrozenEnumTranslator.class);

}
