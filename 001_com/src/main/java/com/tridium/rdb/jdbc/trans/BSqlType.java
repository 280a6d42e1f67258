/*
 * A frozen enum of the SQL column types that translators report through getSqlType. Each type has
 * a fixed int ordinal and one shared instance. make(int) and make(String) resolve ordinals or tags
 * through the range of sqlInt, which contains every instance declared here.
 */
package com.tridium.rdb.jdbc.trans;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BSqlType is an enumeration of SQL data types used to represent
 * a baja data type in Sql.
 *
 */
public final class BSqlType
  extends BFrozenEnum
{
  /**
   * The ordinals run without gaps from 0 to 11. Each instance below is built from one of them, and
   * make(int) resolves these numbers.
   */
  public static final int SQL_INT       = 0;
  public static final int SQL_LONG      = 1;
  public static final int SQL_FLOAT     = 2;
  public static final int SQL_DOUBLE    = 3;
  public static final int SQL_BOOLEAN   = 4;
  public static final int SQL_TIMESTAMP = 5;
  public static final int SQL_CHAR      = 6;
  public static final int SQL_VARCHAR   = 7;
  public static final int SQL_NVARCHAR  = 8;
  public static final int SQL_UUID      = 9;
  public static final int SQL_BLOB      = 10;
  public static final int SQL_DATE      = 11;


  /**
   * There is one instance per ordinal. Because the constructor is private, these twelve are the
   * only BSqlType values.
   */
  public static final BSqlType sqlInt       = new BSqlType(SQL_INT);
  public static final BSqlType sqlLong      = new BSqlType(SQL_LONG);
  public static final BSqlType sqlFloat     = new BSqlType(SQL_FLOAT);
  public static final BSqlType sqlDouble    = new BSqlType(SQL_DOUBLE);
  public static final BSqlType sqlBoolean   = new BSqlType(SQL_BOOLEAN);
  public static final BSqlType sqlTimestamp = new BSqlType(SQL_TIMESTAMP);
  public static final BSqlType sqlChar      = new BSqlType(SQL_CHAR);
  public static final BSqlType sqlVarchar   = new BSqlType(SQL_VARCHAR);
  public static final BSqlType sqlNVarchar  = new BSqlType(SQL_NVARCHAR);
  public static final BSqlType sqlUuid      = new BSqlType(SQL_UUID);
  public static final BSqlType sqlBlob      = new BSqlType(SQL_BLOB);
  public static final BSqlType sqlDate      = new BSqlType(SQL_DATE);

  public static final Type TYPE = Sys.loadType(BSqlType.class);
  /**
   * The default is sqlInt, the instance with ordinal 0.
   */
  public static final BSqlType DEFAULT = sqlInt;

  public Type getType() { return TYPE; }

  public static BSqlType make(int ordinal)
  {
    // Looks up through sqlInt's range, which covers all instances. For example, make(7) gives
    // sqlVarchar.
    return (BSqlType)sqlInt.getRange().get(ordinal, false);
  }

  public static BSqlType make(String tag)
  {
    // Resolves by tag instead of by ordinal, using the same range.
    return (BSqlType)sqlInt.getRange().get(tag);
  }

  private BSqlType(int ordinal)
  {
    super(ordinal);
  }
}
