/*
 * Wraps a JDBC ResultSet so that columns are read by 1-based index without checked exceptions.
 * Each call passes straight to the wrapped set and rethrows any SQLException as a
 * BajaRuntimeException. Callers move to a row with next() before reading it and call close() when
 * finished. getResultSet exposes the underlying set for anything not wrapped here.
 */
package com.tridium.rdb.jdbc;

import java.io.InputStream;
import java.io.Reader;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

import javax.baja.sys.BajaRuntimeException;

/**
 * RdbmsResultSet simple wraps a {@code JDBC ResultSet}.
 */
public class RdbmsResultSet
{
  public RdbmsResultSet(ResultSet rs) { this.rs = rs; }

  /**
   * Fetches the column as an object, so SQL NULL is detected for any column type without depending
   * on an earlier read the way wasNull does.
   */
  public boolean isNull(int idx)
  {
    try { return rs.getObject(idx) == null; }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public int getInt(int idx)
  {
    // JDBC returns 0 for SQL NULL here, unlike getFloat and getDouble, so call isNull first when a
    // stored 0 must be told apart from NULL.
    try { return rs.getInt(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public long getLong(int idx)
  {
    try { return rs.getLong(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public float getFloat(int idx)
  {
    try
    {
      float val = rs.getFloat(idx);
      // wasNull reports on the getFloat call just made, so SQL NULL becomes NaN while a stored 0
      // stays 0.
      return rs.wasNull()? Float.NaN : val;
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public double getDouble(int idx)
  {
    try
    {
      double val = rs.getDouble(idx);
      // Same NULL-to-NaN rule as getFloat.
      return rs.wasNull()? Double.NaN : val;
    }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public boolean getBoolean(int idx)
  {
    try { return rs.getBoolean(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public Timestamp getTimestamp(int idx)
  {
    try { return rs.getTimestamp(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public Timestamp getTimestamp(int idx, Calendar calendar)
  {
    try { return rs.getTimestamp(idx, calendar); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public Date getDate(int idx)
  {
    try { return rs.getDate(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public String getString(int idx)
  {
    try { return rs.getString(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public byte[] getBytes(int idx)
  {
    try { return rs.getBytes(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public InputStream getBinaryStream(int idx)
  {
    try { return rs.getBinaryStream(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public Reader getCharacterStream(int idx)
  {
    try { return rs.getCharacterStream(idx); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  /**
   * Returns false once the cursor moves past the last row; an empty result gives false on the
   * first call.
   */
  public boolean next()
  {
    try { return rs.next(); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  public void close()
  {
    try { rs.close(); }
    catch (SQLException e) { throw new BajaRuntimeException(e); }
  }

  /**
   * This is the same object the wrapper reads from, so advancing or closing it directly also
   * changes what this wrapper sees.
   */
  public ResultSet getResultSet()
  {
    return rs;
  }

  private static final byte[] NO_BYTES = new byte[0];

  private ResultSet rs;

}
