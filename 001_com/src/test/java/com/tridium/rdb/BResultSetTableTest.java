/*
 * Checks that a BResultSetTable built from an in-memory HSQLDB query gives one component per row,
 * with slots named after the columns and typed by column type, except that integer columns named
 * STATUS and TRENDFLAGS come back as BStatus and BTrendFlags.
 */
package com.tridium.rdb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import javax.baja.history.BTrendFlags;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import org.junit.Test;

public class BResultSetTableTest
{
  /** A query's rows become components whose values follow the JDBC column types and column names. */
  @Test public void rowsMapColumnTypes() throws Exception
  {
    try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:rst", "SA", ""))
    {
      Statement s = c.createStatement();
      s.execute("CREATE TABLE T (ID INTEGER, VALUE DOUBLE, NAME VARCHAR(20), TIMESTAMP TIMESTAMP, STATUS INTEGER, TRENDFLAGS INTEGER)");
      s.execute("INSERT INTO T VALUES (7, 21.5, 'boiler', TIMESTAMP '2026-12-01 10:00:00', 2, 4)");
      // A null RdbmsContext is passed, so the table is built without a dialect.
      BResultSetTable table = new BResultSetTable(c, "SELECT * FROM T", null);
      BComponent row = (BComponent)table.list()[0];
      assertEquals(BInteger.make(7), row.get("ID"));
      assertEquals(BDouble.make(21.5), row.get("VALUE"));
      assertEquals(BString.make("boiler"), row.get("NAME"));
      // Both sides read the literal in the JVM's default time zone, so the millis match wherever
      // the test runs.
      assertEquals(java.sql.Timestamp.valueOf("2026-12-01 10:00:00").getTime(), ((BAbsTime)row.get("TIMESTAMP")).getMillis());
      assertTrue(row.get("STATUS") instanceof BStatus);
      // The stored integer 2 becomes the status bits unchanged.
      assertEquals(2, ((BStatus)row.get("STATUS")).getBits());
      assertTrue(row.get("TRENDFLAGS") instanceof BTrendFlags);
    }
  }
}
