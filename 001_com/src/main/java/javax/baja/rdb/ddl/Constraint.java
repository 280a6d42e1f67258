/*
 * Holds one table constraint: its name, kind and columns, plus the referenced table, referenced
 * columns and delete action for a foreign key. getDdl renders it as a CONSTRAINT clause and takes
 * the ON DELETE wording from the dialect.
 */
package javax.baja.rdb.ddl;

import com.tridium.rdb.jdbc.RdbmsDialect;

/**
 * Constraint is a named unique, primary key or foreign key
 * constraint on some columns of a table.
 */
public class Constraint
{
  public static final int UNIQUE      = 0;
  public static final int PRIMARY_KEY = 1;
  public static final int FOREIGN_KEY = 2;

  public Constraint(String name, int constraintType, String[] columns, String refTable, String[] refColumns, BOnDelete onDelete)
  {
    this.name = name;
    this.constraintType = constraintType;
    this.columns = columns;
    this.refTable = refTable;
    this.refColumns = refColumns;
    // A null delete action becomes noAction, so getDdl never passes a null action to the dialect.
    this.onDelete = onDelete == null ? BOnDelete.noAction : onDelete;
  }

  /** The constraint clause of an ALTER TABLE ... ADD or a CREATE TABLE. */
  public String getDdl(RdbmsDialect dialect, String tableName)
  {
    // For example, name PK_T, PRIMARY_KEY and columns A and B give "CONSTRAINT PK_T PRIMARY KEY
    // (A, B)".
    StringBuffer sb = new StringBuffer("CONSTRAINT ").append(name);
    switch (constraintType)
    {
      case PRIMARY_KEY: sb.append(" PRIMARY KEY (").append(String.join(", ", columns)).append(")"); break;
      case FOREIGN_KEY:
        sb.append(" FOREIGN KEY (").append(String.join(", ", columns)).append(")")
          .append(" REFERENCES ").append(refTable).append(" (").append(String.join(", ", refColumns)).append(")")
          .append(" ON DELETE ").append(dialect.getOnDelete(onDelete.getOrdinal()));
        break;
      // UNIQUE and any type code other than 1 or 2 both produce a UNIQUE clause.
      default: sb.append(" UNIQUE (").append(String.join(", ", columns)).append(")");
    }
    return sb.toString();
  }

  public String getName() { return name; }
  public int getConstraintType() { return constraintType; }

  private final String name;
  private final int constraintType;
  private final String[] columns;
  private final String refTable;
  private final String[] refColumns;
  private final BOnDelete onDelete;
}
