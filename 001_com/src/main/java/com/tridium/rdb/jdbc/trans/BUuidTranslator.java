/*
 * Maps a BUuid column value to the UUID SQL type. On write it binds the UUID's raw bytes, and on
 * read it rebuilds a BUuid from the column's bytes, so both directions agree on the byte form.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BUuid;

public class BUuidTranslator extends BColumnTranslator
{
  public BUuidTranslator(RdbmsDialect dialect, BValue defaultValue)
  {
    super(dialect, defaultValue);
  }

  public BSqlType getSqlType()
  {
    return BSqlType.sqlUuid;
  }

  public void setPreparedStatementValue(RdbmsPreparedStatement prep, int ordinal, BValue value, Context cx)
  {
    // Only BUuid values may be passed, because of this cast.
    prep.setBytes(ordinal, ((BUuid)value).getBytes());
    // The bound parameter is raw bytes, so the UUID's string form is also recorded as a debug
    // string under the same ordinal.
    prep.setFieldDebugString(ordinal, value.toString());
  }

  public BValue getResultSetValue(RdbmsResultSet rs, int ordinal, Context cx)
  {
    return BUuid.make(rs.getBytes(ordinal));
  }
/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }

  public static final Type TYPE = Sys.loadType(BUuidTranslator.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
}
