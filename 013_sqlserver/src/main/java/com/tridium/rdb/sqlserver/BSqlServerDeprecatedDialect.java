package com.tridium.rdb.sqlserver;

import com.tridium.rdb.BRdbmsDeprecatedDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Logger;

import javax.baja.history.BTrendFlags;
import javax.baja.rdb.BRdbms;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class is used by the DeprecatedDialect to convert any legacy queries to
 * Sql Server format. This should only be used in support of the legacy history
 * extensions.
 */
public class BSqlServerDeprecatedDialect
  extends BRdbmsDeprecatedDialect
{

////////////////////////////////////////////////////////////////
// Type Definitions
////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  /**
   * The static Type singleton for this class.
   */
  public static final Type TYPE = Sys.loadType(BSqlServerDeprecatedDialect.class);

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

   /**
    * Checks whether the table exists in the current catalog
    * (as reported by db_name()).
    * @param database The BRdbms.
    * @param connection A Jdbc connection.
    * @param tableName The table to be vetted against the database.
    * @return Whether or not the table exists.
    */
   public boolean tableExists(BRdbms database, Connection connection, String tableName)
      throws SQLException
    {
      // If the catalog lookup fails, the catalog stays null. JDBC then does not narrow the table
      // search by catalog.
      String catalog = null;
      try (Statement statement = connection.createStatement();
           ResultSet result = statement.executeQuery("select db_name() as current_db"))
      {
        // The current-database query is assumed to return exactly one row.
        result.next();
        catalog = result.getString("current_db");
      } catch (SQLException e)
      {
        e.printStackTrace();
        Logger.getLogger("rdb").severe("Unable to determine Sql Server catalog.");
      }

      // getTables treats tableName as a pattern, so "_" and "%" in the name act as wildcards.
      ResultSet rs = connection.getMetaData().getTables(catalog, null, tableName, new String[] {"TABLE"});
      boolean hasNext = rs.next();
      rs.close();
      return hasNext;
    }
    
  /** This method is used by the engine to alter a column type. */
  public String makeAlterColumnTypeSql(String tableName, String columnName, BSqlType targetType, int columnSize) 
  {
    // Only the column is bracketed. Example: table "hist", column "value" and size 50 give ALTER
    // TABLE hist ALTER COLUMN [value] followed by the type and "(50)".
    String sql = "ALTER TABLE "+tableName+" ALTER COLUMN [" + columnName+"] "+getDataType(targetType)+"("+columnSize+")";
    return sql; 
  }

  /**
    * Create the sql to drop the given index.
    */
  public String makeDropIndexSql(String indexName, String tableName)
  {
    // This uses the "index ON table" form for SQL Server.
    return "DROP INDEX " + indexName + " ON " + tableName;
  }

  /**
   * Get the SQL Server-specific type.
   */
  public String getSqlType(Type type, BFacets facets)
  {
    // The width is computed for every type, because unknown types fall back to a string column of
    // that width.
    int width = getVarcharSize(facets);
    if (type.equals(BString.TYPE))
      return getStringType(width);

    else if (type.equals(BInteger.TYPE))
       return "INT";
    else if (type.equals(BLong.TYPE))
       return "BIGINT";
    else if (type.equals(BFloat.TYPE))
       return "REAL";
    else if (type.equals(BDouble.TYPE))
       return "FLOAT";
    else if (type.equals(BAbsTime.TYPE))
       return "DATETIME";
    else if (type.equals(BRelTime.TYPE))
       return "BIGINT";
    else if (type.equals(BBoolean.TYPE))
       return "BIT";

    else if (type.equals(BStatus.TYPE))
       return "INT";

    else if (type.equals(BTrendFlags.TYPE))
       return "INT";
    else
       return getStringType(width);
  }

  private String getStringType(int width) {
    // Without a database, or with the Unicode scheme off, strings map to VARCHAR.
    if (database != null && database.getUseUnicodeEncodingScheme())
      return "NVARCHAR("+width+")";
    else
      return "VARCHAR("+width+")";
  }

  /**
    * Access the accuracy of the timestamp, in milliseconds.
    */
  public long getTimestampAccuracy() { return 10L; }

  //The maximum width of a table name.
  public int getMaxTableName() { return 128; }

  //The maximum width of an index name.
  public int getMaxIndexName() { return 128; }

  //The maximum width of a column name.
  public int getMaxColumnName() { return 128; }

  /**
   * This dialect has no sequences, so this always throws.
   */
  public int getMaxSequenceName() { throw new UnsupportedOperationException(); }

  //The primary key code.
  public String getPrimaryKeySql() { return "INT IDENTITY PRIMARY KEY"; }

  //Does this dialect support sequences?
  public boolean hasSequences() { return false; }

  /** Does this database support Unicode characters as data and names? */
  public boolean allowsUnicode() { return true; }
}
