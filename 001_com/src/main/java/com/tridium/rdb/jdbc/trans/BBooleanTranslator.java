/*
 * Writes BBoolean values as native booleans when the dialect supports a boolean type, and
 * otherwise as the strings "1" and "0". Reading asks the same dialect question and takes the
 * matching path, so values written in one form only decode when the dialect still answers the same
 * way.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BBooleanTranslator manages translating between a BBoolean and a Boolean
 */
public class BBooleanTranslator
    extends BColumnTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BBooleanTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Get the sql type
   */
  public BSqlType getSqlType()
  {
    return BSqlType.sqlBoolean;
  }

  /**
   * Set the prepared statement value
   */
  public void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    boolean b = ((BBoolean)value).getBoolean();

    if (getDialect().supportsBooleanType())
    {
      prep.setBoolean(index, b);
    }
    else
    {
      // Fallback encoding: true becomes "1" and false becomes "0", the only two strings
      // getResultSetValue accepts back.
      prep.setString(index, b ? "1" : "0");
    }

  }

  /**
   * Get the result set value
   */
  public BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    if (getDialect().supportsBooleanType())
    {
      // Native path: the driver's boolean is wrapped directly by BBoolean.make.
      return BBoolean.make(rs.getBoolean(index));
    }
    else
    {
      String val = rs.getString(index);

      // Only the exact strings "1" and "0" decode; any other text, for example "true" or "Y",
      // throws a BajaRuntimeException that names the value.
      if (val.equals("1"))
      {
        return BBoolean.TRUE;
      }
      else if (val.equals("0"))
      {
        return BBoolean.FALSE;
      }
      else
      {
        throw new BajaRuntimeException("Could not decode boolean value from '" + val + "'");
      }
    }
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
  public static final Type TYPE = Sys.loadType(BBooleanTranslator.class);

}
