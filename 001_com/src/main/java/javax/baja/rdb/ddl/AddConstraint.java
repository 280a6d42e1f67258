/*
 * Builds an ALTER TABLE ... ADD statement for one table constraint. The table name is passed to
 * the constraint too, so the constraint's own DDL can refer to that table.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.rdb.RdbmsContext;

public class AddConstraint
	implements DdlCommand
{
	public AddConstraint(String tableName, Constraint constraint)
	{
		this.tableName  = tableName;
		this.constraint = constraint;
	}

	public String getDdl(RdbmsContext context)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;

		return new StringBuffer()	
		.append("ALTER TABLE ").append(tableName).append(" ")
		.append("ADD ").append(constraint.getDdl(dialect, tableName))
		.toString();			
	}

	public String getTableName() { return tableName; }
	public Constraint getConstraint() { return constraint; }

	private final String tableName;
	private final Constraint constraint;
}
