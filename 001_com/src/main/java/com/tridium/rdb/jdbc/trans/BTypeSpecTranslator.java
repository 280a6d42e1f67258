/*
 * Stores a BTypeSpec column value as a SQL VARCHAR. On write, the spec is turned into its string
 * form with a null context and bound as a string. On read, the column's string is parsed back with
 * BTypeSpec.make.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BTypeSpec;

/*
 == BTypeSpecTranslator
 This is the translator for BTypeSpec to String
 */
public class BTypeSpecTranslator extends BColumnTranslator
{
  public BTypeSpecTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }

  public BSqlType getSqlType()
  {
    return BSqlType.sqlVarchar;
  }

  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int ordinal, BValue value, Context cx)
  {
    // The cast means only BTypeSpec values may be passed here. Any other BValue throws
    // ClassCastException before anything is bound.
    prep.setString(ordinal, ((BTypeSpec)value).toString(null));
  }

  public BValue getResultSetValue(RdbmsResultSet rs, int ordinal, Context cx)
  {
    return BTypeSpec.make(rs.getString(ordinal));
  }
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BTypeSpecTranslator.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
