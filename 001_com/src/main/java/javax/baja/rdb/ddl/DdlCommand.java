/*
 * Each command renders itself as an SQL DDL string for a context.
 */
package javax.baja.rdb.ddl;

import javax.baja.rdb.RdbmsContext;

public interface DdlCommand
{
	String getDdl(RdbmsContext context);
}
