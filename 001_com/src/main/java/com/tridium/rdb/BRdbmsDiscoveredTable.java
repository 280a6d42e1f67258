package com.tridium.rdb;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BStruct;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsDiscoveredTable is a component meant to be a child of BRdbmsDiscoverTablesJob.
 *
 **/

public class BRdbmsDiscoveredTable extends BStruct
{
  public Type getType()  { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsDiscoveredTable.class);

  /**
   * Only the table name is displayed. Tables with the same name in different catalogs or schemas
   * look the same here.
   */
  public String toString(Context cx)
  {
    return getTableName();
  }

  public BRdbmsDiscoveredTable() {}

  /**
   * Create the BRdbmsDiscoveredTable given just a string for the table
   * name.
   **/
  public BRdbmsDiscoveredTable(String rdbTableName)
  {
    // The catalog, schema and column enums keep their defaults until the discovery job sets them.
    setTableName(rdbTableName);
  }

//////////////////////////////////////////////////////////////////////////
// Attributes
//////////////////////////////////////////////////////////////////////////

  // Attribute "tableName"
  public static final Property tableName = newProperty(0, "", null);
  public String getTableName() { return getString(tableName); }
  public void setTableName(String v) { setString(tableName, v, null); }

  // Attribute "timestampColumn"
  public static final Property timestampColumn = newProperty(0, BDynamicEnum.DEFAULT, null);
  /**
   * Once discovery sets them, the three column enums share one range made of the table's escaped
   * column names, starting at ordinal 0.
   */
  public BDynamicEnum getTimestampColumn() { return (BDynamicEnum)get(timestampColumn); }
  public void setTimestampColumn(BDynamicEnum v) { set(timestampColumn, v, null); }

  // Attribute "valueColumn"
  public static final Property valueColumn = newProperty(0, BDynamicEnum.DEFAULT, null);
  public BDynamicEnum getValueColumn() { return (BDynamicEnum)get(valueColumn); }
  public void setValueColumn(BDynamicEnum v) { set(valueColumn, v, null); }

  // Attribute "statusColumn"
  public static final Property statusColumn = newProperty(0, BDynamicEnum.DEFAULT, null);
  public BDynamicEnum getStatusColumn() { return (BDynamicEnum)get(statusColumn); }
  public void setStatusColumn(BDynamicEnum v) { set(statusColumn, v, null); }

  /** Database catalog name where the table resides.  It is needed in case of name conflicts */
  public static final Property catalogName = newProperty(0, "", null);
  /**
   * "" means the driver reported no catalog. Discovery never stores null here.
   */
  public String getCatalogName() { return getString(catalogName); }
  public void setCatalogName(String v) { setString(catalogName, v, null); }

  /** Database schema name where the table resides.  It is needed in case of name conflicts */
  public static final Property schemaName = newProperty(0, "", null);
  /**
   * "" means the driver reported no schema. Discovery never stores null here.
   */
  public String getSchemaName() { return getString(schemaName); }
  public void setSchemaName(String v) { setString(schemaName, v, null); }

}
