// Stand-in for Niagara's javax.baja.bacnet.enums.BBacnetBackupState: the Backup_And_Restore_State values of a device.
package javax.baja.bacnet.enums;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BBacnetBackupState
  extends BFrozenEnum
{
  /**
   * Niagara gives every value an int constant and make(int) and make(String) factories; this stub
   * has two constants and no make.
   */
  public static final int PERFORMING_A_BACKUP = 3,
    BACKUP_FAILURE = 5;
  public static final BBacnetBackupState idle = new BBacnetBackupState(0);
  public static final BBacnetBackupState preparingForBackup = new BBacnetBackupState(1);
  public static final BBacnetBackupState preparingForRestore = new BBacnetBackupState(2);
  public static final BBacnetBackupState performingABackup = new BBacnetBackupState(3);
  public static final BBacnetBackupState performingARestore = new BBacnetBackupState(4);
  public static final BBacnetBackupState backupFailure = new BBacnetBackupState(5);
  public static final BBacnetBackupState restoreFailure = new BBacnetBackupState(6);
  public static final BBacnetBackupState DEFAULT = idle;

  public static String tag(int ordinal) { return DEFAULT.getRange().getTag(ordinal); }
  private BBacnetBackupState(int ordinal) { super(ordinal); }

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BBacnetBackupState.class);
}
