/*
 * Renders a statement that removes a table constraint. Given only a name it uses a generic ALTER
 * TABLE ... DROP CONSTRAINT; given a Constraint object it uses the dialect's own syntax.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.rdb.RdbmsContext;

public class DropConstraint
	implements DdlCommand
{
	public DropConstraint(String tableName, String constraintName)
	{
		this.tableName      = tableName;
		this.constraintName = constraintName;
		// Each constructor sets exactly one of constraintName and constraint, and getDdl picks its
		// path by testing constraint for null.
		this.constraint     = null;
	}

	public DropConstraint(String tableName, Constraint constraint)
	{
		this.tableName      = tableName;
		this.constraintName = null;
		this.constraint     = constraint;
	}
	
	public String getDdl(RdbmsContext context)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;

		if (constraint == null)
		{
			return new StringBuffer()	
			.append("ALTER TABLE ").append(tableName).append(" ")
			.append("DROP CONSTRAINT ").append(constraintName)
			.toString();			
		}
		
		// Here the dialect builds the whole statement, including the table name.
		return dialect.getDropConstraint(tableName, constraint);
	}

	public String getTableName() { return tableName; }
	public String getConstraintName() { return constraintName; }
	public Constraint getConstraint() { return constraint; }

	private final String tableName;
	private final String constraintName;
	private final Constraint constraint;
}
