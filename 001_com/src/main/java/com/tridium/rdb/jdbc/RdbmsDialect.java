/*
 * Declares the details that differ between database products: connection validation, batching and
 * checkpoints, SQL fragments for identity columns, sequences, altering and dropping, identifier
 * and name-length rules, column type names with their JDBC type codes, and large-object binding. A
 * dialect is also the database's RdbmsContext, so callers reach it through BRdbms.getRdbmsContext
 * and cast it when they need these extra methods. BRdbms.doPing casts only after an instanceof
 * check and then runs getValidationQuery on a new connection. The two encoder methods are the only
 * ones with bodies.
 */
package com.tridium.rdb.jdbc;

import com.tridium.rdb.aes.AesSysKeyEncoder;

import java.sql.Connection;
import java.sql.SQLException;

import javax.baja.rdb.RdbmsContext;
import javax.baja.rdb.ddl.Constraint;

/**
 * RdbmsDialect describes the SQL, types and JDBC details of one
 * database product.  Each database supplies one as its RdbmsContext.
 */
public abstract class RdbmsDialect
  implements RdbmsContext
{
////////////////////////////////////////////////////////////////
// Pool
////////////////////////////////////////////////////////////////

  public abstract String getValidationQuery();
  /**
   * Three separate flags let a dialect batch one kind of statement while running the others one
   * row at a time.
   */
  public abstract boolean supportsBatchInsert();
  public abstract boolean supportsBatchUpdate();
  public abstract boolean supportsBatchDelete();
  public abstract void issueCheckpoint(Connection connection) throws SQLException;

////////////////////////////////////////////////////////////////
// SQL generation
////////////////////////////////////////////////////////////////

  /** 1: identity columns, keys read back through getGeneratedKeys. */
  public abstract int getInsertionMode();
  public abstract String getIdentityCreation();
  public abstract String getIdentityLookup();
  public abstract String getSequenceName(String table);
  public abstract String getSequenceLookup(String table);
  public abstract String getAlterColumn();
  public abstract String getAlterColumnSuffix();
  public abstract boolean getAlterColumnSupportsNotNull();
  public abstract String getStringLengthFunctionName();
  public abstract int getMaxTableName();
  public abstract int getMaxIndexName();
  public abstract int getMaxConstraintName();
  public abstract int getMaxColumnName();
  public abstract boolean allowsUnicodeNames();
  public abstract String getColumnIdentifier(String schema, String table, String column);
  public abstract String getTableIdentifier(String schema, String table);
  public abstract String getDropIndex(String table, String index);
  public abstract String getDropConstraint(String table, Constraint constraint);
  /**
   * Constraint.getDdl passes the BOnDelete ordinal here and appends the result directly after "ON
   * DELETE ", so the result must be the bare action text for that ordinal.
   */
  public abstract String getOnDelete(int onDelete);

////////////////////////////////////////////////////////////////
// Types
////////////////////////////////////////////////////////////////

  public abstract String getIntType();
  public abstract String getLongType();
  public abstract String getFloatType();
  public abstract String getDoubleType();
  public abstract String getCharType();
  public abstract String getVarCharType();
  public abstract String getBooleanType();
  public abstract String getTimestampType();
  public abstract String getDateType();
  public abstract String getUuidType();
  public abstract String getBlobType();
  public abstract String getClobType();
  public abstract boolean supportsBooleanType();
  public abstract boolean supportsDateType();
  public abstract boolean supportsMillisecondTimestamp();
  /**
   * BRdbmsHistoryExport casts the database context to a dialect and reads this value. When true,
   * exported timestamps are written in UTC whatever the extension's zone settings, and
   * MAX(TIMESTAMP) values are read back in UTC instead of the local zone.
   */
  public abstract boolean useUtcTimestamps();

  /**
   * These int codes are kept apart from the type-name strings above, so a dialect supplies both
   * the DDL spelling and the JDBC binding for each column kind.
   */
  public abstract int getJdbcTypeInt();
  public abstract int getJdbcTypeLong();
  public abstract int getJdbcTypeFloat();
  public abstract int getJdbcTypeDouble();
  public abstract int getJdbcTypeChar();
  public abstract int getJdbcTypeVarchar();
  public abstract int getJdbcTypeBoolean();
  public abstract int getJdbcTypeTimestamp();
  public abstract int getJdbcTypeDate();
  public abstract int getJdbcTypeUuid();
  public abstract int getJdbcTypeBlob();
  public abstract int getJdbcTypeClob();

////////////////////////////////////////////////////////////////
// Blob and Clob
////////////////////////////////////////////////////////////////

  public abstract boolean usesDefaultBlobTranslator();
  public abstract boolean usesDefaultClobTranslator();
  public abstract void setBlobValue(RdbmsPreparedStatement prep, int index, byte[] bytes);
  public abstract void setClobValue(RdbmsPreparedStatement prep, int index, String str);

////////////////////////////////////////////////////////////////
// Encoders
////////////////////////////////////////////////////////////////

  /** The encoder of stored passwords; dialects override this or getSysEncoder. */
  public AesSysKeyEncoder getAesEncoder() { return getSysEncoder(); }

  /** The system key encoder; dialects override this or getAesEncoder. */
  public AesSysKeyEncoder getSysEncoder() { return getAesEncoder(); }
}
