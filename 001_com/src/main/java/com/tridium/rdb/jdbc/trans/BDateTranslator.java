/*
 * Stores a BDate as a SQL date, or as a timestamp when the dialect lacks a date type, and reads it
 * back through the same dialect choice. Both directions convert through BAbsTime milliseconds.
 */
package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Date;
import java.sql.Timestamp;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDate;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BDateTranslator manages translating between a BDate and a Date
 */
public class BDateTranslator
    extends BColumnTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BDateTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Get the sql type.
   */
  public BSqlType getSqlType()
  {
    return BSqlType.sqlDate;
  }

  /**
   * Set the prepared statement value
   */
  public void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    BDate date = (BDate)value;
    // Only year, month and day are carried over: the date is rebuilt as a BAbsTime for that day,
    // and its milliseconds feed either java.sql.Date or Timestamp below.
    BAbsTime time = BAbsTime.make(date.getYear(), date.getMonth(), date.getDay());

    if (getDialect().supportsDateType())
    {
      prep.setDate(index, new Date(time.getMillis()));
    }
    else
    {
      // Dialects without a date type get a Timestamp holding the same millisecond value the Date
      // branch would have used.
      prep.setTimestamp(index, new Timestamp(time.getMillis()));
    }

  }

  /**
   * Get the result set value
   */
  public BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    if (getDialect().supportsDateType())
    {
      // The stored milliseconds become a BAbsTime and then a BDate, which holds only the calendar
      // date, so any time-of-day part read back is dropped.
      return BDate.make(BAbsTime.make(rs.getDate(index).getTime()));
    }
    else
    {
      return BDate.make(BAbsTime.make(rs.getTimestamp(index).getTime()));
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
  public static final Type TYPE = Sys.loadType(BDateTranslator.class);

}
