package com.tridium.rdb.jdbc.trans;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.RdbmsPreparedStatement;
import com.tridium.rdb.jdbc.RdbmsResultSet;

import java.lang.reflect.Constructor;

import javax.baja.agent.AgentFilter;
import javax.baja.agent.AgentInfo;
import javax.baja.agent.BIAgent;
import javax.baja.agent.NoSuchAgentException;
import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The BColumnTranslator is used to decode a value from a JDBC resultset into
 * a value of the correct type.
 *
 */
public abstract class BColumnTranslator
  extends BObject
  implements BIAgent
{

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////

  protected BColumnTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    // Only the default value's type is kept. The value itself is used only to pick the type, here
    // and in makeTranslator.
    this.dialect = dialect;
    valueType = defaultValue.getType();
  }

////////////////////////////////////////////////////////////////
// Methods
////////////////////////////////////////////////////////////////

  /**
   * Get the sql type
   */
  public abstract BSqlType getSqlType();

  /**
   * Set the prepared statement value
   */
  public abstract void setPreparedStatementValue( RdbmsPreparedStatement prep, int index, BValue value, Context context );

  /**
   * Return the ResultSet value
   */
  public abstract BValue getResultSetValue( RdbmsResultSet rs, int index, Context context );

  /**
   * Get the dialect for this translator
   */
  protected final RdbmsDialect getDialect()
  {
    return dialect;
  }

  /**
   * Get the value type
   */
  protected final Type getValueType()
  {
    return valueType;
  }

////////////////////////////////////////////////////////////////
// Statics
////////////////////////////////////////////////////////////////

  /**
   * Make a translator from a dialect and value
   */
  public static BColumnTranslator makeTranslator( RdbmsDialect dialect, BValue defaultValue )
  {
    // Resolution order: a translator agent registered on the value's type comes first. Otherwise a
    // simple gets BSimpleTranslator, and anything else fails.
    Type valueType = defaultValue.getType();

    Class clazz = null;
    AgentInfo ai = null;

    try
    {
      // look up the default translator agent registered on the value's type
      ai = valueType.getInstance().getAgents().filter(AGENT_FILTER).getDefault();
      // The agent's type is resolved to a Java class so it can be instantiated reflectively below.
      clazz = ai.getAgentType().getTypeSpec().getResolvedType().getTypeClass();
    }
    catch (NoSuchAgentException nsae)
    {
      // simples without a registered translator use the simple translator
      if (valueType.is(BSimple.TYPE))
      {
        return new BSimpleTranslator(dialect, defaultValue);
      }
      else
      {
        throw( new BajaRuntimeException( "Could not create SqlTranslator for " + valueType ));
      }
    }

    try
    {
      // create an instance for the found type
      Constructor cons = clazz.getConstructor(RdbmsDialect.class, BValue.class);

      // Every translator subclass must declare a public (RdbmsDialect, BValue) constructor.
      // Without one, getConstructor fails and the error is wrapped with its cause.
      return (BColumnTranslator)cons.newInstance(dialect, defaultValue);
    }
    catch ( Exception e )
    {
      throw( new BajaRuntimeException( "Could not create SqlTranslator for " + valueType, e ));
    }
  }

  public static final Type TYPE = Sys.loadType(BColumnTranslator.class);

  /**
   * This keeps only agents that are column translators, so other agents registered on the same
   * type are ignored.
   */
  private static AgentFilter AGENT_FILTER = AgentFilter.is(TYPE);

  /**
   * The rdbms dialect
   */
  private final RdbmsDialect dialect;

  /**
   * the value type
   */
  private final Type valueType;
}
