/*
 * Defines a closed enumeration of two export modes, each a singleton constant built with its
 * ordinal; the make factories resolve an ordinal or tag through the range of the byHistoryId
 * instance.
 */
package javax.baja.rdb.history;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * The modes for exporting RDBMS history data: byHistoryId and byHistoryType.
 */

public final class BRdbmsHistoryExportMode
        extends BFrozenEnum
{
    /**
     * The device extension's doUpdateLastTimestamp compares the mode's ordinal against
     * BY_HISTORY_ID and rejects that mode.
     */
    public static final int BY_HISTORY_ID = 0;
    public static final int BY_HISTORY_TYPE = 1;

    public static final BRdbmsHistoryExportMode byHistoryId =
            new BRdbmsHistoryExportMode(BY_HISTORY_ID);
    public static final BRdbmsHistoryExportMode byHistoryType =
            new BRdbmsHistoryExportMode(BY_HISTORY_TYPE);

    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BRdbmsHistoryExportMode.class);

    public static BRdbmsHistoryExportMode make(int ordinal)
    {
        // Any member's range covers every constant, so make(1) returns byHistoryType.
        return (BRdbmsHistoryExportMode) BRdbmsHistoryExportMode.byHistoryId.getRange().get(ordinal, false);
    }
    public static BRdbmsHistoryExportMode make(String tag)
    {
        return (BRdbmsHistoryExportMode) BRdbmsHistoryExportMode.byHistoryId.getRange().get(tag);
    }

    /**
     * Private, so only the two constants above exist.
     */
    private BRdbmsHistoryExportMode(int ordinal)
    {
        super(ordinal);
    }
}
