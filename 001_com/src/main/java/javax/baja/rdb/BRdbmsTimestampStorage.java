package javax.baja.rdb;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BRdbmsTimestampStorage is an enumeration of Rdbms timestamp storage types.
 */
public final class BRdbmsTimestampStorage extends BFrozenEnum
{
////////////////////////////////////////////////////////////////
// Constants
////////////////////////////////////////////////////////////////

  public static final int DIALECT_DEFAULT  = 0;  // specific RdbmsDialect
  /**
   * Ordinals 0 to 3 match the instances below, and make(int) looks up values by these same
   * numbers.
   */
  public static final int LOCAL_TIMESTAMP  = 1;  // timestamp, time zone local
  public static final int UTC_TIMESTAMP    = 2;  // timestamp, time zone UTC
  public static final int UTC_MILLIS       = 3;  // long milliseconds UTC

  public static final BRdbmsTimestampStorage dialectDefault
    = new BRdbmsTimestampStorage(DIALECT_DEFAULT);

  public static final BRdbmsTimestampStorage localTimestamp
    = new BRdbmsTimestampStorage(LOCAL_TIMESTAMP);

  public static final BRdbmsTimestampStorage utcTimestamp
    = new BRdbmsTimestampStorage(UTC_TIMESTAMP);

  public static final BRdbmsTimestampStorage utcMillis
    = new BRdbmsTimestampStorage(UTC_MILLIS);

////////////////////////////////////////////////////////////////
// Factory
////////////////////////////////////////////////////////////////

  public Type getType()  { return TYPE; }
  public static final Type TYPE = Sys.loadType(BRdbmsTimestampStorage.class);

  /**
   * Static factory method for creating the value with the specified
   * significant ordinal value and range.
   */
  public static BRdbmsTimestampStorage make(int ordinal)
  {
    // Returns one of the shared instances rather than a new object. Any instance's range would
    // serve; dialectDefault is used here.
    return (BRdbmsTimestampStorage)dialectDefault.getRange().get(ordinal, false);
  }

  /**
   * Static factory method for creating the value with the specified
   * significant tag key and range.
   */
  public static BRdbmsTimestampStorage make(String tag)
  {
    // Uses the same range as make(int), so both factories return the same shared instances.
    return (BRdbmsTimestampStorage)dialectDefault.getRange().get(tag);
  }


////////////////////////////////////////////////////////////////
// Object
////////////////////////////////////////////////////////////////

  /**
   * Return default shared instance of this value.
   */
  public static final BRdbmsTimestampStorage DEFAULT = dialectDefault;

////////////////////////////////////////////////////////////////
// Constructor
////////////////////////////////////////////////////////////////

  private BRdbmsTimestampStorage(int ordinal)
  {
    // The constructor is private, so the four static instances are the only values of this enum.
    super(ordinal);
  }
}
