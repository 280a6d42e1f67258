/*
 * Renders CREATE SEQUENCE followed by the stored name; the output is the same for every dialect.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.rdb.RdbmsContext;

public class CreateSequence
	implements DdlCommand
{
	public CreateSequence(String name)
	{
		this.name = name;
	}

	public String getDdl(RdbmsContext context)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;
		// The name is appended as given, without quoting.
		return new StringBuffer().append("CREATE SEQUENCE ").append(name).toString();
	}

	public String getSequenceName() { return name; }

	private final String name;
}
