/*
 * Renders DROP SEQUENCE with the stored name, the counterpart of CreateSequence; no
 * dialect-specific text is added.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

import javax.baja.rdb.RdbmsContext;

public class DropSequence
	implements DdlCommand
{
	public DropSequence(String name)
	{
		this.name = name;
	}

	public String getDdl(RdbmsContext context)
	{
		RdbmsDialect dialect = (RdbmsDialect)context;
		return new StringBuffer().append("DROP SEQUENCE ").append(name).toString();
	}

	public String getSequenceName() { return name; }

	private final String name;
}
