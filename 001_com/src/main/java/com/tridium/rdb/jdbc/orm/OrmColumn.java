/*
 * Pairs a column name with a current value and the translator that moves values between Baja
 * values and JDBC statements and result sets. The translator is chosen once, at construction,
 * through OrmTranslatorFactory from the dialect and the value's type. The value can be changed, so
 * a session can bind it into a statement or overwrite it with a value read back from the database.
 */
package com.tridium.rdb.jdbc.orm;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;

import javax.baja.sys.BValue;
import javax.baja.sys.Context;
import javax.baja.sys.Type;

/**
 * OrmColumn links together a field name in an ORM, its current value,
 * and its {@code BColumnTranslator}.
 */
public class OrmColumn
{
  public OrmColumn(RdbmsDialect dialect, String name, BValue value)
  {
    if (dialect == null) throw new NullPointerException();
    if (name == null) throw new NullPointerException();
    if (value == null) throw new NullPointerException();

    this.name  = name;
    this.value = value;
    // All columns built with the same dialect and value type share a single cached translator
    // instance.
    this.translator = OrmTranslatorFactory.get(dialect, value);
  }

  public OrmColumn(RdbmsDialect dialect, String name, Type valueType)
  {
    if (dialect == null) throw new NullPointerException();
    if (name == null) throw new NullPointerException();
    if (valueType == null) throw new NullPointerException();

    this.name  = name;
    this.value = null;
    // Only the type is known here, so its default instance is used just to select the translator;
    // the value stays null until setValue is called.
    this.translator = OrmTranslatorFactory.get(dialect, (BValue)valueType.getInstance());
  }

  public String toString()
  {
    return new StringBuffer().
      append("[OrmColumn name:").append(name).append(", ").
      append("translator:").append(translator.getType()).append(", ").
      append("value:").append(value).
      append("]").toString();
  }

  public void setPreparedValue(RdbmsPreparedStatement prep,
                               int index, BValue value)
  {
    // Passes a null context; use the four-argument overload when the translator needs one.
    translator.setPreparedStatementValue(prep, index, value, null);
  }

  public void setPreparedValue(RdbmsPreparedStatement prep,
                               int index, BValue value, Context context)
  {
    translator.setPreparedStatementValue(prep, index, value, context);
  }

  public BValue getResultValue(RdbmsResultSet rs, int index)
  {
    // The index is the 1-based result column, matching the order of the names in the SELECT.
    return translator.getResultSetValue(rs, index, null);
  }

  public BValue getResultValue(RdbmsResultSet rs, int index, Context context)
  {
    return translator.getResultSetValue(rs, index, context);
  }

  public String getName() { return name; }

  public BValue getValue() { return value; }

  public BColumnTranslator getTranslator() { return translator; }

  /**
   * Replacing the value does not re-select the translator, which remains the one chosen for the
   * constructor's type.
   */
  public void setValue(BValue value) { this.value = value; }

  private final String name;
  private BValue value;
  private final BColumnTranslator translator;

}
