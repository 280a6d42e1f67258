/*
 * Maps BDouble values to and from a SQL double column, passing the primitive value straight
 * through the prepared statement and result set with no dialect-specific handling.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BDouble;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BDoubleTranslator manages translating between a BDouble and a Double
 */
public class BDoubleTranslator
    extends BColumnTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BDoubleTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  public BSqlType getSqlType()
  {
    return BSqlType.sqlDouble;
  }

  public void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    // The value must be a BDouble; any other BValue fails the cast with ClassCastException before
    // anything is bound.
    prep.setDouble(index, ((BDouble)value).getDouble());
  }

  public BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    // The column is read as a primitive double and wrapped by BDouble.make, so each successful
    // read gives a BDouble.
    return BDouble.make(rs.getDouble(index));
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
  public static final Type TYPE = Sys.loadType(BDoubleTranslator.class);

}
