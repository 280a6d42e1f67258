/*
 * Renders DROP TABLE followed by the table name as given; the statement is the same for every
 * dialect.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.rdb.RdbmsContext;

public class DropTable
	implements DdlCommand
{
	public DropTable(String tableName)
	{
		this.tableName = tableName;
	}

	public String getDdl(RdbmsContext context)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;
		return new StringBuffer().append("DROP TABLE ").append(tableName).toString();
	}

	public String getTableName() { return tableName; }

	private final String tableName;
}
