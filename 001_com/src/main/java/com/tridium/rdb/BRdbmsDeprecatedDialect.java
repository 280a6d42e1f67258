package com.tridium.rdb;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.trans.BSqlType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.BIAgent;
import javax.baja.history.BTrendFlags;
import javax.baja.nre.util.Array;
import javax.baja.nre.util.TextUtil;
import javax.baja.rdb.BRdbms;
import javax.baja.status.BStatus;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComplex;
import javax.baja.sys.BDouble;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.BInteger;
import javax.baja.sys.BLong;
import javax.baja.sys.BObject;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BSimple;
import javax.baja.sys.BString;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.timezone.BTimeZone;

/**
 * BRdbmsDeprecatedDialect is the base class for providing RDBMS dialect specific SQL strings.
 */
public abstract class BRdbmsDeprecatedDialect
  extends BObject
  implements BIAgent
{

////////////////////////////////////////////////////////////////
// constants
////////////////////////////////////////////////////////////////

  public static final Type TYPE = Sys.loadType(BRdbmsDeprecatedDialect.class);
////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  public Type getType()
  {
    return TYPE;
  }

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////
  private static final int VARCHAR_SIZE = 500;


  public static final String WIDTH = "width";

  private BTimeZone timeZone = null;
  private Calendar historyConfigCalendar = null;
  /**
   * These calendars are shared statically. loadField clones them before handing them to a driver.
   */
  private static final Calendar utcCalender = Calendar.getInstance(BTimeZone.UTC.getJavaTimeZone());
  private static final Calendar localCalender = Calendar.getInstance(BTimeZone.getLocal().getJavaTimeZone());

  protected BRdbms database;

  public static BRdbmsDeprecatedDialect make(Type databaseType)
  {
    // Picks the default agent registered on the database type that is itself a
    // BRdbmsDeprecatedDialect.
    AgentInfo info = Sys.getRegistry().getAgents(databaseType.getTypeInfo()).filter(AgentFilter.is(TYPE)).getDefault();
    return (BRdbmsDeprecatedDialect) info.getAgentType().getTypeSpec().getInstance();
  }

  public static BRdbmsDeprecatedDialect make(BRdbms database)
  {
    BRdbmsDeprecatedDialect dialect = make(database.getType());
    // loadField reads database for BAbsTime fields, so dialects created with make(Type) have it
    // null.
    dialect.database = database;
    return dialect;
  }

  //////////////////////////////////////////////////////////////////////////
  // SQL Type Routines
  //////////////////////////////////////////////////////////////////////////

  /**
   * Return true if the specified table exists.
   */
  public abstract boolean tableExists(BRdbms db, Connection con, String table)
    throws SQLException;

  /**
   * Return sql type for a property.
   */
  public String getSqlType(Property prop)
  {
    return getSqlType(prop.getType(), prop.getFacets());
  }

  /**
   * Return the SQL type string for the specified Baja type.
   */
  public abstract String getSqlType(Type type, BFacets facets);

  //////////////////////////////////////////////////////////////////////////
  // SQL DDL Routines
  //////////////////////////////////////////////////////////////////////////

  /**
   * Get the smallest unit of time in milliseconds that is represented when
   * storing a timestamp in the database.
   */
  public abstract long getTimestampAccuracy();

  /**
   * Return the SQL to create a primary key column.
   */
  public abstract String getPrimaryKeySql();

  /**
   * Return the maximum table name.
   */
  public abstract int getMaxTableName();

  /**
   * Return the maximum index name.
   */
  public abstract int getMaxIndexName();
  
  /**
   * Return the maximum column name.
   */
  public abstract int getMaxColumnName();

  /**
   * Return the maximum sequence name.
   */
  public abstract int getMaxSequenceName();

  /**
   * Return whether or not the database vendor supports sequences.
   */
  public abstract boolean hasSequences();

  /**
   * Return if the database supports unicode in identifier names.
   */
  public abstract boolean allowsUnicode();

  /**
   * Make a column name, quoting if necessary.
   */
  protected String makeColumnName(String name)
  {
    return "\"" + name + "\"";
  }

  /**
   * Determine whether this database supports a field with type BAbsTime as
   * type java.sql.Timestamp.
   * @return Return true if field type java.sql.Timestamp are supported.
   *  If java.sql.Types.BIGINT should be used instead, return false.
   */
  public boolean supportsTimestamp()
  {
    return true;
  }
  
  /**
   * Determine the maximum length of a BString data type in this database.
   * @return Return the maximum length of a BString data type.
   */
  public int getVarcharSize(BFacets facets)
  {
    // A null or NULL facet set gives 500. Otherwise the "width" facet is used, falling back to
    // 500.
    return (facets == null || facets.isNull())
           ? VARCHAR_SIZE
           : facets.geti(WIDTH, VARCHAR_SIZE);
  }

  /**
   * Return the SQL to create a table based
   * on the property template with the autokey
   * column defaulting to being added.
   */
  public String makeCreateTableSql(
    String         tableName,
    Property[]     template,
    String[]       extraFields,
    Type[]         extraFieldTypes,
    BFacets[]      extraFacets)
  {
    return makeCreateTableSql(
      tableName,
      true,
      template,
      extraFields,
      extraFieldTypes,
      extraFacets
    );
  }

  /**
   * Return the SQL to create a table based
   * on the property template.
   */
  public String makeCreateTableSql(
    String         tableName,
    boolean        autokey,
    Property[]     template,
    String[]       extraFields,
    Type[]         extraFieldTypes,
    BFacets[]      extraFacets)
  {
    StringBuffer sql = new StringBuffer();

    // table name plus autokey
    sql.append("CREATE TABLE ").append(tableName).append(" (");
    // The ID column comes first, so later columns need a leading comma whenever autokey is set.
    if ( autokey )
      sql.append("ID ").append(getPrimaryKeySql());

    // columns
    String[] fieldNames = getTemplateColumnNames(template, extraFields);
    // Extra field names are passed as reserved, so template columns never reuse them.
    // fieldNames[i] corresponds to template[i].
    for (int i=0; i<template.length; ++i)
    {
      if ( i>0 || autokey ) sql.append(", ");
      sql.append(makeColumnName(fieldNames[i]));
      sql.append(" ").append(getSqlType(template[i]));
    }
    for (int i=0; i<extraFields.length; ++i)
    {
      sql.append(", ").append(makeColumnName(extraFields[i]));
      sql.append(" ").append(getSqlType(extraFieldTypes[i], extraFacets[i]));
    }

    // close create table
    sql.append(")");

    // return sql string
    return sql.toString();    
  }
  
  /**
   * Return the SQL to insert a row based
   * on the property template.  The autokey
   * if any is added to the insert field list.
   */
  public String makeInsertSql(String tableName, Property[] template, String[] extraFields)
  {
    return makeInsertSql(tableName, true, template, extraFields);
  }
  
  /**
   * Return the SQL to insert a row based
   * on the property template.  Set the autokey
   * flag to false if the autokey should be
   * excluded from the generated insert statement.
   */
  public String makeInsertSql(String tableName, boolean autokey, Property[] template, String[] extraFields)
  {
    StringBuffer sql = new StringBuffer();

    // insert into table name
    sql.append("INSERT INTO ").append(tableName);

    // autokey
    int n = 0;
    sql.append(" (");
    // ID is listed only when sequences exist. Otherwise getPrimaryKeySql is expected to fill it.
    // Column order is template first, then extras, which is the same order insertRecord binds.
    if ( hasSequences() && autokey )
    {
      sql.append("ID");
      ++n;
    }

    // columns
    String[] fieldNames = getTemplateColumnNames(template, extraFields);
    for (int i=0; i<template.length; ++i)
    {
      if ( n++ > 0 ) sql.append(", ");
      sql.append(makeColumnName(fieldNames[i]));
    }
    for (int i=0; i<extraFields.length; ++i)
    {
      if ( n++ > 0 ) sql.append(", ");
      sql.append(makeColumnName(extraFields[i]));
    }
    sql.append(")");

    // values (use ? for all)
    n = 0;
    sql.append(" VALUES (");
    if ( hasSequences() && autokey )
    {
      // The sequence name is the table name plus "_Q". For example, table HIST gives
      // HIST_Q.NEXTVAL.
      sql.append(tableName + "_Q.NEXTVAL");
      ++n;
    }
    for (int i=0; i<template.length; ++i)
    {
      if ( n++ > 0 ) sql.append(", ");
      sql.append("?");
    }
    for (int i=0; i<extraFields.length; ++i)
    {
      if ( n++ > 0 ) sql.append(", ");
      sql.append("?");
    }
    sql.append(")");

    return sql.toString();
  }

  /**
   * Return the SQL to update a row based on the template.  Skip
   * any fields in the template/extraFields that match the specified
   * keyName (since the key field is a PRIMARY KEY by definition
   * and cannot be updated).
   */
  public String makeUpdateSql(String tableName, Property[] template, String[] extraFields, String keyName)
  {
    StringBuffer sql = new StringBuffer();

    // update table name
    sql.append("UPDATE ").append(tableName);

    // columns/values
    int n = 0;
    sql.append(" SET ");
    String[] fieldNames = getTemplateColumnNames(template, extraFields);
    for (int i=0; i<template.length; ++i)
    {
      // Skipping the key here must match the skip in updateRecord, or the parameter positions
      // shift.
      if (fieldNames[i].equals(keyName)) continue;  // skip PRIMARY KEY
      if ( n++ > 0 ) sql.append(", ");
      sql.append(makeColumnName(fieldNames[i]));
      sql.append(" = ?");
    }
    for (int i=0; i<extraFields.length; ++i)
    {
      if (extraFields[i].equals(keyName)) continue;  // skip PRIMARY KEY
      if ( n++ > 0 ) sql.append(", ");
      sql.append(makeColumnName(extraFields[i]));
      sql.append(" = ?");
    }

    // where clause key name
    sql.append(" WHERE ").append(keyName).append(" = ?");

    return sql.toString();
  }

  /**
   * Return the SQL statement to add a column to an existing table.
   */
  public String makeAddColumnSql(
    String tableName,
    String columnName,
    BSqlType columnType,
    int columnSize,
    String defaultValue)
  {
    String dataType = getDataType(columnType);

    StringBuffer buf = new StringBuffer();
    buf.append("ALTER TABLE ").append(tableName).append(" ");
    buf.append("ADD ").append(columnName).append(" ").append(dataType);
    // A columnSize of -1 or lower means no size suffix, for example "ADD COL INT NOT NULL DEFAULT
    // 0".
    if( columnSize > -1)
      buf.append("(").append(columnSize).append(") ");
    else
      buf.append(" ");

    buf.append("NOT NULL DEFAULT ");

    // format as a string literal, escaping embedded quotes
    if( columnType.equals(BSqlType.sqlVarchar) || columnType.equals(BSqlType.sqlNVarchar) )
    {
      // Only varchar defaults are quoted. For example, O'Brien becomes 'O''Brien', and a null
      // default becomes 'null'. Other defaults are appended raw.
      defaultValue =  "'" + String.valueOf(defaultValue).replace("'", "''") + "'";
    }

    buf.append(defaultValue);

    return buf.toString();
  }

  /**
   * Return the SQL statement to alter an existing column's datatype.
   */
  public abstract String makeAlterColumnTypeSql(
    String tableName,
    String columnName,
    BSqlType columnType,
    int columnSize);

  /**
   * Return the SQL statement to drop an existing index.
   */
  public abstract String makeDropIndexSql(String indexName, String tableName);

  /**
   * Returns the data type for the given type.  This calls on the getSqlType() method with the generic type
   * of the column so that it may convert it to the type specific to the database.
   */
  public String getDataType(BSqlType type)
  {
    switch (type.getOrdinal())
    {
      case BSqlType.SQL_INT:
        /*int*/
        return getSqlType(BInteger.TYPE, null);
      case BSqlType.SQL_LONG:
        /*bigint*/
        return getSqlType(BLong.TYPE, null);
      case BSqlType.SQL_FLOAT:
        /*real*/
        return getSqlType(BFloat.TYPE, null);
      case BSqlType.SQL_DOUBLE:
        /*double*/
        return getSqlType(BDouble.TYPE, null);
      case BSqlType.SQL_TIMESTAMP:
        /*timestamp*/
        return getSqlType(BAbsTime.TYPE, null);
      default:
        /*varchar*/
        String s = getSqlType(BString.TYPE, null);
        // The size is stripped, so VARCHAR(500) becomes VARCHAR. The dialect's string type must
        // contain "(", or substring throws.
        return s.substring(0, s.indexOf("("));
    }
  }

  /**
   * Convert a BObject field value into the corresponding SQL column type.
   */
  public void loadField(PreparedStatement st, int n, BObject field, BFacets facets)
    throws SQLException
  {
    if ( field instanceof BString )
    {
      // specially truncate string types to database maximum
      BString str = (BString)field;
      // The value is cut to the column width from facets, defaulting to 500.
      st.setString(n, TextUtil.truncate(str.getString(), getVarcharSize(facets)));
    }
    else if ( field instanceof BInteger )
    {
      BInteger i = (BInteger)field;
      st.setInt(n, i.getInt());
    }
    else if ( field instanceof BLong )
    {
      BLong l = (BLong)field;
      st.setLong(n, l.getLong());
    }
    else if ( field instanceof BFloat )
    {
      BFloat f = (BFloat)field;
      float val = f.getFloat();
      // NaN is stored as SQL NULL instead of a number.
      if (Float.isNaN(val))
        st.setNull(n, java.sql.Types.REAL);
      else
        st.setFloat(n, val);
    }
    else if ( field instanceof BDouble )
    {
      BDouble d = (BDouble)field;
      double val = d.getDouble();
      if ( Double.isNaN(val) )
        st.setNull(n, java.sql.Types.FLOAT);
      else
        st.setDouble(n, val);
    }
    else if ( field instanceof BAbsTime )
    {
      if (supportsTimestamp())
      {
        BAbsTime tm = (BAbsTime)field;
        Timestamp ts = new Timestamp(tm.getMillis());
        // This needs the database set by make(BRdbms). With make(Type) alone, database is null
        // here.
        RdbmsDialect context = (RdbmsDialect) database.getRdbmsContext();
        // the driver may change the calendar, so it gets a copy of the shared one
        Calendar tsCalender = (Calendar)(context.useUtcTimestamps() ? utcCalender : timeZone != null ? historyConfigCalendar : localCalender).clone();
        st.setTimestamp(n, ts, tsCalender);
      }
      else
      {
        BAbsTime tm = (BAbsTime)field;
        long ts = tm.getMillis();
        // Without timestamp support, the time is stored as epoch milliseconds.
        st.setLong(n, ts);
      }
    }
    else if ( field instanceof BRelTime )
    {
      BRelTime tm = (BRelTime)field;
      long ts = tm.getMillis();
      st.setLong(n, ts);
    }
    else if ( field instanceof BBoolean )
    {
      BBoolean b = (BBoolean)field;
      st.setBoolean(n, b.getBoolean());
    }
    else if ( field instanceof BStatus )
    {
      BStatus b = (BStatus)field;
      st.setInt(n, b.getBits());
    }
    else if ( field instanceof BTrendFlags )
    {
      BTrendFlags b = (BTrendFlags)field;
      st.setInt(n, b.getBits());
    }
    else if ( field instanceof BTimeZone )
    {
      // This check must stay before the BSimple branch, so time zones are stored through toString
      // truncated to width, not through encodeToString.
      String str = field.toString();
      st.setString(n, TextUtil.truncate(str, getVarcharSize(facets)));
    }
    else if (field instanceof BSimple)
    {
      try
      {
        // Encoded values are not truncated. Encoding failures surface as SQLException.
        st.setString(n, ((BSimple)field).encodeToString());
      }
      catch (Exception e) { throw new SQLException(e); }
    }
    else
    {
      String str = field.toString();
      st.setString(n, TextUtil.truncate(str, getVarcharSize(facets)));
    }
  }

  /**
   * Insert a record into the table specified by the specified
   * property template and extra fields.
   */
  public void insertRecord(
    PreparedStatement ps,
    BComplex obj,
    Property[] template,
    BObject[] extraValues,
    BFacets[] extraFacets)
    throws SQLException
  {
    // populate
    int n = 1;
    // A null obj binds only the extra values, so the statement must contain only those
    // placeholders.
    if (obj != null)
    {
      for(int i=0; i<template.length; ++i)
        loadField(ps, n++, obj.get(template[i]), template[i].getFacets());
    }
    for(int i=0; i<extraValues.length; ++i)
      loadField(ps, n++, extraValues[i], extraFacets[i]);

    // add to batch
    ps.addBatch();
  }

  /**
   * Update a record in the table specified by the specified
   * property template and extra fields.  The keyName/keyValue
   * specifies the field used to identify the record to update.
   */
  public void updateRecord(
    PreparedStatement ps,
    BComplex obj,
    Property[] template,
    BObject[] extraValues,
    BFacets[] extraFacets,
    String keyName,
    BObject keyValue)
    throws SQLException
  {
    // populate
    int n = 1;
    // No reserved names are passed here, while makeUpdateSql reserves extraFields. The skipped key
    // column therefore matches only when no template name collides with an extra field.
    String[] fieldNames = getTemplateColumnNames(template, new String[0]);
    for(int i=0; i<template.length; ++i)
    {
      if (fieldNames[i].equals(keyName)) continue;  // skip PRIMARY KEY
      loadField(ps, n++, obj.get(template[i]), template[i].getFacets());
    }
    for(int i=0; i<extraValues.length; ++i)
      loadField(ps, n++, extraValues[i], extraFacets[i]);
    // The key value binds to the final "?" of the WHERE clause.
    loadField(ps, n++, keyValue, BFacets.NULL);

    // add to batch
    ps.addBatch();
  }

  //////////////////////////////////////////////////////////////////////////
  // Misc
  //////////////////////////////////////////////////////////////////////////

  /**
   * Convenience for the database agent to generate column names for
   * a the required properties using the following rules:
   * <ul>
   *   <li>Mangle the property name to a legal identifier</li>
   *   <li>Canonicalize all identifiers to their uppercase version</li>
   *   <li>Handle database specific reserved column names</li>
   *   <li>Truncate to the maximum length allowed</li>
   *   <li>Append a unique number to resolve possible conflicts</li>
   * </ul>
   */
  public String[] getTemplateColumnNames(Property[] template, String[] reserved)
  {
    // Names are made unique against reserved and earlier names. For example, two properties
    // mangling to VALUE give VALUE and VALUE1. At max 5, ABCDE collides and becomes ABCD1, because
    // the base is shortened to make room for the digits.
    int max = getMaxColumnName();
    Array<String> names = new Array<String>(String.class, template.length);
    
    // set of all reserved names
    Set<String> set = new HashSet<String>();
    // Reserved names are seeded first, so a template name can never take one of them.
    set.addAll(new Array<String>(reserved).list());

    for(int i=0; i<template.length; ++i)
    {
      // mangle to legal identifier
      String fullName = mangleIdentifier(template[i].getName());
  
      // truncate to max length
      String name = TextUtil.truncate(fullName, max);
      
      // if already defined then enter unique append
      if ( set.contains(name) )
      {
        int n = 1;
        while(true)
        {
          String nn = Integer.toString(n++);
          name = TextUtil.truncate(fullName, max-nn.length()) + nn;
          if ( !set.contains(name) ) break;
        }
      }
      
      // add to list
      set.add(name);
      names.add(name);
    }

    // The result has exactly one name per template property, in template order.
    return (String[])names.trim();
  }

  /**
   * Mangle a Niagara property name to a legal SQL identifier:
   * <ul>
   *  <li> the first letter must have java.lang.isLetter</li>
   *  <li> any following letters must have java.lang.isLetterOrDigit</li>
   *  <li>all other letters are removed</li>
   * </ul>
   * Also canonicalized the identifier to its uppercase version,
   * handle some reserved words.
   */
  public String mangleIdentifier(String s)
  {
    // The string is uppercased before the reserved-word checks, so "id" and "Id" both become ID_.
    s = s.toUpperCase();
    if ( s.equals("ID") )       return "ID_";
    if ( s.equals("SCHEMA") )   return "SCHEMA_";
    if ( s.equals("INTERVAL") ) return "INTERVAL_";

    StringBuffer buf = new StringBuffer();

    // An empty name throws here. A leading digit or other invalid first character is dropped, so
    // "1a-b" becomes "AB". The result can be empty.
    char c = s.charAt(0);
    // Without Unicode support, only A-Z is kept, since the string is already uppercase.
    if ( (allowsUnicode() && Character.isLetter(c)) ||
          isAsciiLetter(c) ||
          c == '_' )
    {
      buf.append(c);
    }

    for(int i=1; i<s.length(); ++i)
    {
      c = s.charAt(i);
      if ( (allowsUnicode() && Character.isLetterOrDigit(c)) ||
            isAsciiLetterOrDigit(c) ||
            c == '_' )
      {
        buf.append(c);
      }
    }

    return buf.toString();
  }

  /**
   * Helper for checking for only ASCII letters.
   * isAsciiLetter
   * @param ch char
   * @return boolean
   */
  private static boolean isAsciiLetter(char ch)
  {
    return 'A' <= ch && ch <= 'Z';
  }

  /**
   * Helper for checking for only ASCII letters or digits.
   * isAsciiLetterOrDigit
   * @param ch char
   * @return boolean
   */
  private static boolean isAsciiLetterOrDigit(char ch)
  {
    return ('A' <= ch && ch <= 'Z') || ('0' <= ch && ch <= '9');
  }

  /**
   * Set the time zone used for timestamps when UTC timestamps are not in use.
   */
  public void setTimeZone(BTimeZone timeZone)
  {
    this.timeZone = timeZone;
    // timeZone must not be null. After this call, loadField uses this calendar for non-UTC
    // timestamps.
    this.historyConfigCalendar = new GregorianCalendar(timeZone.getJavaTimeZone());
  }
}
