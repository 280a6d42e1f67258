package com.tridium.rdb.oracle;

import com.tridium.rdb.BRdbmsDeprecatedDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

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
 * The dialect for interacting with Oracle databases.
 */
public class BOracleDeprecatedDialect extends BRdbmsDeprecatedDialect
{

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOracleDeprecatedDialect.class);
  
  public boolean tableExists(BRdbms rdbms, Connection c, String name)
    throws SQLException
  {
    DatabaseMetaData meta = c.getMetaData();
    ResultSet rs = meta.getTables(null, rdbms.getUserName().toUpperCase(), name, new String[]{"TABLE"});
    boolean ret = rs.next();
    rs.close();
    return ret;
  }

  public String makeAddColumnSql(String tableName, String columnName, BSqlType type,
                                 int width, String defaultt)
  {
    StringBuffer sql = new StringBuffer();

    sql.append("ALTER TABLE ").append(tableName).append(" ");
    
    sql.append("ADD ").append(columnName).append(" ").append(getDataType(type));

    if (width > -1)
    {
      sql.append("(").append(width).append(") ");
    }
    else
    {
      sql.append(" ");
    }

    sql.append("DEFAULT ");
    
    if (type.equals(BSqlType.sqlVarchar) || type.equals(BSqlType.sqlNVarchar))
    {
      defaultt = "'" + defaultt + "'";
    }

    sql.append(defaultt).append(" NOT NULL");

    return sql.toString();
  }

  public String makeAlterColumnTypeSql(String tableName, String columnName, BSqlType newType,
                                       int width)
  {
    return "ALTER TABLE " + tableName + " MODIFY ("
      + columnName + " " + getDataType(newType)
      + "(" + width + ")" + ")";
  }

  public String makeDropIndexSql(String tableName, String indexName)
  {
    return "DROP INDEX " + tableName;
  }

  public String getSqlType(Type type, BFacets facets)
  {
    int size = getVarcharSize(facets);

    if (type.equals(BString.TYPE))
    {
      return getStringType(size);
    }
    else if (type.equals(BInteger.TYPE))
    {
      return "INT";
    }
    else if (type.equals(BLong.TYPE))
    {
      return "INT";
    }
    else if (type.equals(BFloat.TYPE))
    {
      return "REAL";
    }
    else if (type.equals(BDouble.TYPE))
    {
      return "FLOAT";
    }
    else if (type.equals(BAbsTime.TYPE))
    {
      return "TIMESTAMP";
    }
    else if (type.equals(BRelTime.TYPE))
    {
      return "INT";
    }
    else if (type.equals(BBoolean.TYPE))
    {
      return "CHAR(1)";
    }
    else if (type.equals(BStatus.TYPE))
    {
      return "INT";
    }
    else if (type.equals(BTrendFlags.TYPE))
    {
      return "INT";
    }
    else
    {
      return getStringType(size);
    }


  }

  private String getStringType(int size)
  {
    if (database != null && database.getUseUnicodeEncodingScheme())
    {
      return "NVARCHAR2" + "(" + size + ")";
    }

    return "VARCHAR2" + "(" + size + ")";
  }

  public long getTimestampAccuracy()
  {
    return 1L; // 1ms accuracy
  }

  public String getPrimaryKeySql()
  {
    return "INT PRIMARY KEY";
  }

  public int getMaxTableName()
  {
    return 30;
  }

  public int getMaxIndexName()
  {
    return 30;
  }

  public int getMaxColumnName()
  {
    return 30;
  }

  public int getMaxSequenceName()
  {
    return 30;
  }

  public boolean hasSequences()
  {
    return true;
  }

  public boolean allowsUnicode()
  {
    return false;
  }
}
