/*
 * Stores a time zone as its id string in a varchar column. On read it resolves the stored id back
 * to a time zone through BTimeZone.getTimeZone.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * Translator for BTimeZone values.
 *
 *
 */
public class BTimeZoneTranslator
  extends BColumnTranslator
{
  public BTimeZoneTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }


  public BSqlType getSqlType()
  {
    return BSqlType.sqlVarchar;
  }


  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int column, BValue value, Context ctx)
  {
    // The value must be a BTimeZone. Only its id is stored, so the value read back is whatever
    // getTimeZone returns for that id.
    prep.setString(column, ((BTimeZone)value).getId());
  }


  public BValue getResultSetValue(RdbmsResultSet rs, int column, Context ctx)
  {
    // The column string is passed on unchanged, with none of the NULL-to-empty substitution that
    // the string translators apply.
    return BTimeZone.getTimeZone(rs.getString(column));
  }


//////////////////////////////////////////////////////////////////
// BObject
//////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BTimeZoneTranslator.class);

}
