package com.tridium.rdb.mysql;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * BMySQLCharacterEncoding defines the character encoding for a MySQL database.
 *
 */
public final class BMySQLCharacterEncoding
    extends BFrozenEnum
{

    /**
     * Get an enum by ordinal.
     *
     * @param ordinal Index of the enum value.
     * @return BMySQLCharacterEncoding value
     */
    public static BMySQLCharacterEncoding make(int ordinal)
    {
        // Looks up through latin1's range, so both values share one range and the static block
        // below must have run first.
        return (BMySQLCharacterEncoding)latin1.getRange().get(ordinal, false);
    }

    /**
     * Get an enum by Name.
     *
     * @param name Name of the enum value.
     * @return BMySQLCharacterEncoding value
     */
    public static BMySQLCharacterEncoding make(String name)
    {
        return (BMySQLCharacterEncoding)latin1.getRange().get(name);
    }

    private BMySQLCharacterEncoding(int ordinal)
    {
        super(ordinal);
    }

    public Type getType()
    {
        return TYPE;
    }

    /**
     * Ordinals given to the constructor; make(int) depends on these matching the instances created
     * below.
     */
    public static final int LATIN_1 = 0;
    public static final int UTF_8 = 1;

    public static final BMySQLCharacterEncoding latin1;
    public static final BMySQLCharacterEncoding utf8;


    static
    {
        latin1 = new BMySQLCharacterEncoding(LATIN_1);
        utf8   = new BMySQLCharacterEncoding(UTF_8);
    }

    // The enum values must exist before the type is loaded.
    public static final Type TYPE = Sys.loadType(BMySQLCharacterEncoding.class);

    /**
     * Default encoding is Latin 1.
     */
    public static final BMySQLCharacterEncoding DEFAULT = latin1;
}
