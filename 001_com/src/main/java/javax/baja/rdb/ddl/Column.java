/*
 * Describes one table column by its name, Baja type, default value, width and a bit set of flags,
 * and renders it as the column definition used by AddColumn and AlterColumn. The SQL type is taken
 * from a translator built for the dialect and the default value, not from the stored Type. Width
 * is then checked against that SQL type, with -1 meaning no width. The flags add NOT NULL and the
 * dialect's identity clause. requiresWidth tells callers beforehand whether a width must be given.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;
import com.tridium.rdb.jdbc.trans.BColumnTranslator;
import com.tridium.rdb.jdbc.trans.BFixedWidthTranslator;
import com.tridium.rdb.jdbc.trans.BSqlType;

import javax.baja.rdb.RdbmsContext;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Type;

public class Column
{
	/**
	 * Identity columns are integer-typed with no width: with isKey true the flags become
	 * IDENTITY|KEY = 1|2 = 3, otherwise 1.
	 */
	public static Column makeIdentity(String name, boolean isKey)
	{
		return new Column(name, BInteger.TYPE, BInteger.DEFAULT, -1, (isKey ? (IDENTITY | KEY) : IDENTITY));
	}
	
	/**
	 * Width -1 means no width, which makeTypeDdl accepts only when the translated SQL type takes
	 * none; a non-fixed CHAR or a VARCHAR then fails.
	 */
	public static Column makeKey(String name, Type type, BValue defaultValue)
	{
		return new Column(name, type, defaultValue, -1, KEY);
	}

	public static Column makeKey(String name, Type type, BValue defaultValue, int width)
	{
		return new Column(name, type, defaultValue, width, KEY);
	}
	
	public static Column makeUnique(String name, Type type, BValue defaultValue)
	{
		return new Column(name, type, defaultValue, -1, UNIQUE);
	}

	public static Column makeUnique(String name, Type type, BValue defaultValue, int width)
	{
		return new Column(name, type, defaultValue, width, UNIQUE);
	}
	
	/**
	 * The CLOB flag makes a VARCHAR-translated column render as the dialect's CLOB type instead of
	 * VARCHAR(width).
	 */
	public static Column makeClob(String name)
	{
		return new Column(name, BString.TYPE, BString.DEFAULT, -1, CLOB);
	}
		
	public static Column make(String name, Type type, BValue defaultValue)
	{
		return new Column(name, type, defaultValue, -1, 0);
	}

	public static Column make(String name, Type type, BValue defaultValue, int width)
	{
		return new Column(name, type, defaultValue, width, 0);
	}
	
	/**
	 * flags is an OR of the bit constants below; for example KEY|UNIQUE = 2|4 = 6 makes both isKey
	 * and isUnique true.
	 */
	public static Column make(String name, Type type, BValue defaultValue, int width, int flags)
	{
		return new Column(name, type, defaultValue, width, flags);
	}
	
	private Column(String name, Type type, BValue defaultValue, int width, int flags)
	{
		this.name         = name;
		this.type         = type;
		this.defaultValue = defaultValue;
		this.width        = width;
		this.flags        = flags;
	}

////////////////////////////////////////////////////////////////
// Ddl
////////////////////////////////////////////////////////////////
	
	/**
	 * Return the DDL.
	 */
	public String getDdl(RdbmsContext context)
	{
		// Non-alteration form, as used by AddColumn.
		return getDdl(context, false);
	}

	/**
	 * The result is the name, an optional alter suffix, the SQL type from makeTypeDdl, then an
	 * identity clause and NOT NULL as the flags require.
	 */
	public String getDdl(RdbmsContext context, boolean alteration)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;

		StringBuffer sql = new StringBuffer();
		sql.append(getName()).append(" ");

		// The suffix sits between the name and the type. It appears only in alteration form, and
		// only if the dialect defines one.
		if (alteration && (dialect.getAlterColumnSuffix() != null))
		{
			sql.append(dialect.getAlterColumnSuffix()).append(" ");
		}

		sql.append(makeTypeDdl(dialect));

		// Identity is checked before key or unique, so an identity key column gets NOT NULL once,
		// not twice.
		if (isIdentity())
		{
			// With insertion mode 0 the column is declared without the dialect's identity-creation
			// clause.
			if (dialect.getInsertionMode() != 0 &&
				!alteration)  // down below we also check for this
			{
				sql.append(" ").append(dialect.getIdentityCreation());
			}

			// In alteration form, NOT NULL is added only for dialects that accept it in an
			// alter-column statement.
			if (!alteration || dialect.getAlterColumnSupportsNotNull())
			{
				sql.append(" NOT NULL");
			}
		}
		else if ((isKey() || isUnique()) && (!alteration || dialect.getAlterColumnSupportsNotNull()))
		{
			// Key and unique columns get NOT NULL under the same alteration rule; plain columns
			// get no nullability clause at all.
			sql.append(" NOT NULL");
		}

		return sql.toString();
	}

	private String makeTypeDdl(RdbmsDialect dialect)
	{
		// The default value, through its translator, decides the SQL type, so two columns with the
		// same Type but different defaults could render differently.
		BColumnTranslator translator = BColumnTranslator.makeTranslator(dialect, defaultValue);
		// Each branch checks the width before choosing the dialect's type name; an SQL type not
		// listed here throws IllegalStateException.
		switch(translator.getSqlType().getOrdinal())
		{
			case BSqlType.SQL_INT:
				checkNoWidth();
				return dialect.getIntType();
			case BSqlType.SQL_LONG:
				checkNoWidth();
				return dialect.getLongType();
			case BSqlType.SQL_FLOAT:
				checkNoWidth();
				return dialect.getFloatType();
			case BSqlType.SQL_DOUBLE:
				checkNoWidth();
				return dialect.getDoubleType();
			case BSqlType.SQL_BOOLEAN:
				checkNoWidth();
				// Without a native boolean type, the value is stored in a one-character column:
				// the char type followed by "(1)".
				return dialect.supportsBooleanType() ? dialect.getBooleanType() : dialect.getCharType() + "(1)";
			case BSqlType.SQL_TIMESTAMP:
				checkNoWidth();
				// Without millisecond timestamps, the column falls back to the dialect's long
				// integer type.
				return dialect.supportsMillisecondTimestamp() ? dialect.getTimestampType() : dialect.getLongType();
			case BSqlType.SQL_CHAR:
				// A fixed-width translator supplies its own width, so a caller width is rejected;
				// otherwise CHAR needs one, for example width 10 gives the char type plus "(10)".
				if (translator instanceof BFixedWidthTranslator) 
				{
					checkNoWidth();
					return dialect.getCharType() + "(" + ((BFixedWidthTranslator)translator).getColumnWidth() + ")";
				}
				checkHasWidth();
				return dialect.getCharType() + "(" + width + ")";
			case BSqlType.SQL_VARCHAR:
				// a CLOB must not have a width specification
				if (isClob())
				{
					checkNoWidth();
					return dialect.getClobType();
				}				
				// For example, width 255 yields the varchar type followed by "(255)".
				checkHasWidth();
				return dialect.getVarCharType() + "(" + width + ")";
			case BSqlType.SQL_UUID:
				checkNoWidth();
				return dialect.getUuidType();
			case BSqlType.SQL_BLOB:
				checkNoWidth();
				return dialect.getBlobType();
			case BSqlType.SQL_DATE:
				checkNoWidth();
				// Without a date type, dates are stored in the timestamp type.
				return dialect.supportsDateType() ? dialect.getDateType() : dialect.getTimestampType();
			default:
				throw new IllegalStateException();
		}		
	}
	
	/**
	 * -1 is the no-width sentinel; any other value, 0 included, throws a BajaRuntimeException
	 * naming the column.
	 */
	private void checkNoWidth()
	{
		if (width != -1)
		{
			throw new BajaRuntimeException("Illegal WIDTH specification '" + width + "' for column  '" + name + "'");
		}
	}
	
	private void checkHasWidth()
	{
		// Only the -1 sentinel counts as missing here.
		if (width == -1)
		{
			throw new BajaRuntimeException("Missing WIDTH specification for column  '" + name + "'");
		}
	}
	
	/**
	 * This tells the caller if they have to specify a width indication for the column
	 * (think VARCHAR and CHAR...)
	 */
	public static boolean requiresWidth(RdbmsContext context, BValue defaultValue)
	{
		// The answer depends on the dialect, because the translator is built for it.
		RdbmsDialect dialect = (RdbmsDialect)context;
		
		BColumnTranslator translator = BColumnTranslator.makeTranslator(dialect, defaultValue);
		// Mirrors makeTypeDdl: true only for non-fixed-width CHAR and for VARCHAR. A CLOB column
		// still gets true here, since flags are not known to this method.
		switch(translator.getSqlType().getOrdinal())
		{
			case BSqlType.SQL_INT:
				return false;
			case BSqlType.SQL_LONG:
				return false;
			case BSqlType.SQL_FLOAT:
				return false;
			case BSqlType.SQL_DOUBLE:
				return false;
			case BSqlType.SQL_BOOLEAN:
				return false;
			case BSqlType.SQL_TIMESTAMP:
				return false;
			case BSqlType.SQL_CHAR:
				if (translator instanceof BFixedWidthTranslator) 
				{
					return false;
				}
				return true;
			case BSqlType.SQL_VARCHAR:
				return true;
			case BSqlType.SQL_UUID:
				return false;
			case BSqlType.SQL_BLOB:
				return false;
			case BSqlType.SQL_DATE:
				return false;
			default:
				throw new IllegalStateException();
		}		
	}
	
	/**
	 * Get the name.
	 */
	public String getName() { return name; }

	/**
	 * Get the type.
	 */
	public Type getType() { return type; }

	/**
	 * Get the default value.
	 */
	public BValue getDefaultValue() { return defaultValue; }

	/**
	 * Get the width.
	 */
	public int getWidth() { return width; }

	/**
	 * Get the flags.
	 */
	public int getFlags() { return flags; }
		
	/**
	 * @return true if the column is an identity column.
	 */
	public boolean isIdentity()
	{
		// Each flag test masks one bit, so flags = 3 is both identity and key.
		return (flags & IDENTITY) != 0;
	}
	
	public boolean isKey()
	{
		return (flags & KEY) != 0;
	}
	
	public boolean isUnique()
	{
		return (flags & UNIQUE) != 0;
	}
	
	public boolean isClob()
	{
		return (flags & CLOB) != 0;
	}

////////////////////////////////////////////////////////////////
// Fields
////////////////////////////////////////////////////////////////

	private final String name;
	private final Type type;
	private final BValue defaultValue;
	/**
	 * -1 when no width was given; otherwise the length written into the CHAR or VARCHAR type.
	 */
	private final int width;
	private final int flags;

	/**
	 * Distinct bits, so any combination can be OR-ed into flags.
	 */
	private static final int IDENTITY = 1;
	private static final int KEY      = 2;
	private static final int UNIQUE   = 4;
	private static final int CLOB     = 8; // NOTE: Must not have a width specification.
}
