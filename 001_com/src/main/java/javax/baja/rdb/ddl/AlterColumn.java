/*
 * Builds an ALTER TABLE statement that changes an existing column, placing the dialect's
 * alter-column keyword before the column definition.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.rdb.RdbmsContext;

public class AlterColumn
	implements DdlCommand
{
	public AlterColumn(String tableName, Column column)
	{
		this.tableName = tableName;
		this.column    = column;
	}

	public String getDdl(RdbmsContext context)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;

		return new StringBuffer()	
		.append("ALTER TABLE ").append(tableName).append(" ")
		.append(dialect.getAlterColumn()).append(" ")
		.append(column.getDdl(dialect, true))
		.toString();			
	}

	public String getTableName() { return tableName; }
	public Column getColumn() { return column; }

	private final String tableName;
	private final Column column;
}
