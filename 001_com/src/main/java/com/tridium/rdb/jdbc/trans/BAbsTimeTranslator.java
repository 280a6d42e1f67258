package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.TimeZone;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BAbsTimeTranslator manages translating between a BAbsTime and a Timestamp
 */
public class BAbsTimeTranslator
    extends BColumnTranslator
{

  ////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  /**
   * Constructor
   */
  public BAbsTimeTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    super(dialect, defaultValue);
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Get the SqlType
   */
  public BSqlType getSqlType()
  {
    return BSqlType.sqlTimestamp;
  }

  /**
   * Set the prepared statement value
   */
  public void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context )
  {
    long millis = ((BAbsTime)value).getMillis();

    // When the dialect cannot store millisecond timestamps, the raw epoch milliseconds are written
    // as a long. getResultSetValue takes the same branch, so a column is read back in the form it
    // was written.
    if (getDialect().supportsMillisecondTimestamp())
    {
      if (getDialect().useUtcTimestamps())
      {
        // The UTC calendar makes the driver convert the timestamp in UTC rather than the JVM's
        // default zone, so the stored value does not shift with the host's time zone.
        prep.setTimestamp(index, new Timestamp(millis), getUtcCalendar());
      }
      else
      {
        prep.setTimestamp(index, new Timestamp(millis));
      }
    }
    else
    {
      prep.setLong(index, millis);
    }
  }

  /**
   * Get a new UTC calendar (drivers may change the calendar they are given,
   * so each caller gets its own).
   */
  public static Calendar getUtcCalendar()
  {
    return Calendar.getInstance(TimeZone.getTimeZone("UTC"));
  }

  /**
   * Get the result set value
   */
  public BValue getResultSetValue( RdbmsResultSet rs, int index, Context context )
  {
    // These branches must match setPreparedStatementValue. Reading a long column as a timestamp,
    // or the reverse, fails or gives wrong times.
    if (getDialect().supportsMillisecondTimestamp())
    {
      if (getDialect().useUtcTimestamps())
      {
        Timestamp ts = rs.getTimestamp(index, getUtcCalendar());
        // A SQL NULL becomes BAbsTime.NULL, so callers never receive null.
        return ts == null ? BAbsTime.NULL : BAbsTime.make(ts.getTime());
      }
      else
      {
        Timestamp ts = rs.getTimestamp(index);
        return ts == null ? BAbsTime.NULL : BAbsTime.make(ts.getTime());
      }
    }
    else
    {
      return BAbsTime.make(rs.getLong(index));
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
  public static final Type TYPE = Sys.loadType(BAbsTimeTranslator.class);

}
