/*
 * Runs one SQL query over a JDBC connection and turns each result row into a BComponent whose
 * slots hold that row's column values, then passes the array to BGenericTable. load executes the
 * query, checkFieldTypes warns about column types that have no dedicated mapping, and
 * makeComponent converts each row. It picks a Baja value type from each column's SQL type and
 * skips any column whose lowercased name is on the RdbmsUtil blacklist. The RdbmsContext only
 * affects how TIMESTAMP columns are read.
 */
package com.tridium.rdb;

import com.tridium.collection.BGenericTable;
import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.trans.BAbsTimeTranslator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

import javax.baja.history.BTrendFlags;
import javax.baja.naming.SlotPath;
import javax.baja.nre.util.Array;
import javax.baja.rdb.RdbmsContext;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBlob;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BString;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Imports a JDBC result set into a BGenericTable.
 */
public class BResultSetTable 
  extends BGenericTable 
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * @return <code>TYPE</code>
   */
  public Type getType() { return TYPE; }
  /** Instance of <code>BType</code> for this class. */
  public static final Type TYPE = Sys.loadType(BResultSetTable.class);

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  public BResultSetTable(Connection c, String sql, RdbmsContext cx) { super(load(c,sql,cx)); }

  /**
   * Any SQLException from executing the query, reading metadata or reading rows is rethrown
   * unchecked as BajaRuntimeException, so construction fails instead of producing a partial table;
   * an empty result yields an empty array.
   */
  private static BComponent[] load(Connection c, String sql, RdbmsContext cx)
  {
    // try-with-resources closes the statement even if converting a row throws.
    try (Statement stmt = c.createStatement())
    {
      ResultSet rs = stmt.executeQuery(sql);
      ResultSetMetaData meta = rs.getMetaData();
      checkFieldTypes(meta);
      Array arr = new Array(BComponent.class);
      // Rows are converted in the order the driver returns them, one BComponent per row.
      while(rs.next()) { arr.add(makeComponent(meta, rs, cx)); }
      rs.close();
      return (BComponent[]) arr.trim();
    }
    catch(SQLException e) { throw new BajaRuntimeException(e); }
  }

  /**
   * Only prints a warning; unrecognized types are not rejected, and makeComponent's default branch
   * reads them as strings.
   */
  private static void checkFieldTypes(ResultSetMetaData meta)
    throws SQLException
  {
    // JDBC column indexes are 1-based, so the loop runs from 1 through getColumnCount inclusive.
    for(int i=1; i<=meta.getColumnCount(); i++)
    {
      switch(meta.getColumnType(i))
      {
        case Types.BIT:
        case Types.BIGINT:
        case Types.BINARY:
        case Types.CHAR:
        case Types.DATE:
        case Types.DECIMAL:
        case Types.DOUBLE:
        case Types.FLOAT:
        case Types.INTEGER:
        case Types.LONGVARBINARY:
        case Types.LONGVARCHAR:
        case Types.NUMERIC:
        case Types.REAL:
        case Types.SMALLINT:
        case Types.TIMESTAMP:
        case Types.TINYINT:
        case Types.VARBINARY:
        case Types.VARCHAR: 
          break;
        default:
          System.out.println("WARNING: Column "+meta.getColumnName(i)+": Converting unknown SQL Type '"+meta.getColumnTypeName(i)+"' ("+meta.getColumnType(i)+") to String.");
      }
    }
  }

  private static BComponent makeComponent(ResultSetMetaData meta, ResultSet rs, RdbmsContext cx)
    throws SQLException
  {
    BComponent comp = new BComponent();
    for(int i=1; i<=meta.getColumnCount(); i++)
    {
      String colName = meta.getColumnName(i);
      // An unnamed column gets a positional name, e.g. the third column becomes "column3", so
      // every column still has a slot name.
      if(colName.equals("")) colName = "column"+i;
      Object val;
      // Blacklist entries are stored lowercase, so the name is lowercased before the check; a
      // column named "PinNumber" is dropped and gets no slot at all.
      if (!RdbmsUtil.isBlacklistProperty(colName.toLowerCase()))
      {
        // Escaping turns the raw column name into a legal slot name before it is used in add and
        // in the name checks below.
        colName = SlotPath.escape(colName);
        switch(meta.getColumnType(i))
        {
          case Types.BIGINT:
            comp.add(colName, BLong.make(rs.getLong(i)));
            break;
          
          case Types.SMALLINT:
          case Types.TINYINT:
          case Types.INTEGER:
            // Only the exact, case-sensitive names TRENDFLAGS and STATUS become trend flags or
            // status values; a column named "status" stays a plain BInteger.
            if (colName.equals("TRENDFLAGS"))
            {
              comp.add(colName, BTrendFlags.make(rs.getInt(i)));
            }
            else if (colName.equals("STATUS"))
            {
              comp.add(colName, BStatus.make(rs.getInt(i)));
            }
            else
            {
              comp.add(colName, BInteger.make(rs.getInt(i)));
            }
            break;
            
          case Types.REAL:
            comp.add(colName, BFloat.make(rs.getFloat(i)));
            break;
            
          // NUMERIC gets the same special names as integer columns, but otherwise is read as a
          // double, so a value like 12.5 keeps its fraction.
          case Types.NUMERIC:
            if (colName.equals("TRENDFLAGS"))
            {
              comp.add(colName, BTrendFlags.make(rs.getInt(i)));
            }
            else if (colName.equals("STATUS"))
            {
              comp.add(colName, BStatus.make(rs.getInt(i)));
            }
            else
            {
              comp.add(colName, BDouble.make(rs.getDouble(i)));
            }
            break;
            
          case Types.DECIMAL:
          case Types.FLOAT:
          case Types.DOUBLE:
            comp.add(colName, BDouble.make(rs.getDouble(i)));
            break;
            
          case Types.CHAR:
          case Types.VARCHAR:
          case Types.LONGVARCHAR:
            // A SQL NULL string becomes the empty string rather than a missing value.
            val = rs.getString(i);
            comp.add(colName, BString.make(val==null ? "" : (String)val));
            break;
            
          case Types.BIT:
            comp.add(colName, BBoolean.make(rs.getBoolean(i)));
            break;
          
          case Types.DATE:
          case Types.TIMESTAMP:
            Timestamp ts = null;
            boolean deprecatedDialect = true; // Use the original 'getTimestamp(col)' call
            // UTC reading applies only to TIMESTAMP columns when the context is an RdbmsDialect
            // whose useUtcTimestamps is true; DATE columns and every other context fall through to
            // the default-calendar getTimestamp.
            if ((cx instanceof RdbmsDialect) && (meta.getColumnType(i) == Types.TIMESTAMP))
            {
              RdbmsDialect dialect = (RdbmsDialect)cx;
              if (dialect.useUtcTimestamps())
              {
                deprecatedDialect = false;
                ts = rs.getTimestamp(i, BAbsTimeTranslator.getUtcCalendar());
              }
            }
            if (deprecatedDialect)
            {
              ts = rs.getTimestamp(i);
            }
            // A SQL NULL date or timestamp becomes BAbsTime.NULL.
            comp.add(colName, ts==null ? BAbsTime.NULL : BAbsTime.make(ts.getTime()));
            break;
            
          case Types.BINARY:
          case Types.VARBINARY:
          case Types.LONGVARBINARY:
            byte[] bytes = rs.getBytes(i);
            // A SQL NULL binary value becomes an empty blob.
            comp.add(colName,BBlob.make(bytes==null ? new byte[0] : bytes));
            break;
            
          // Types warned about in checkFieldTypes land here and are stored as their string form,
          // with null as "".
          default:
            val = rs.getString(i);
            comp.add(colName,BString.make(val==null ? "" : (String)val));
        }
      }
    }
    return comp;
  }
}
