package javax.baja.rdb;

/**
 * Context defines a set of capabilities that may be
 * dynamically discovered.
 */
public interface RdbmsContext
{
  /**
   * @return true if this DBMS support the DROP COLUMN
   * statement.
   */
  public boolean supportsDropColumn();

  /**
   * @return true if this DBMS support the ALTER TABLE xxx
   * RENAME TABLE yyy statement.
   */
  public boolean supportsRenameTable();

  /**
   * @return true if this DBMS supports the notion of
   * a clustered index.
   */
  public boolean supportsClusteredIndex();
}
