/*
 * Enumerates four compression modes as fixed singletons, each carrying a name and an ordinal. The
 * private constructor keeps the set closed, and callers get an instance either from the constants
 * or from getByOrdinal and getByName. Ordinals 0 to 3 equal IWSQ1000's COMP_METHOD_* constants, so
 * an int from there converts through getByOrdinal.
 */
package com.belvaza.WSQ1000;

public class CompressMethod {
    public static final CompressMethod QFACTOR = new CompressMethod("QFACTOR", 0);
    public static final CompressMethod RATIO = new CompressMethod("RATIO", 1);
    public static final CompressMethod BITRATE = new CompressMethod("BITRATE", 2);
    public static final CompressMethod SIZE = new CompressMethod("SIZE", 3);
    /**
     * Sets the search order for both lookups; each position equals its ordinal here, but the
     * lookups compare the ordinal field, not the array index.
     */
    private static final CompressMethod[] enumArray = new CompressMethod[]{QFACTOR, RATIO, BITRATE, SIZE};
    private final int ordinal;
    private final String myName;

    private CompressMethod(String name, int ordinal) {
        this.myName = name;
        this.ordinal = ordinal;
    }

    public String toString() {
        return this.myName;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public static CompressMethod getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            CompressMethod c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * A null name or one differing only in case, such as "Size", finds no match and returns null.
     */
    public static CompressMethod getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                CompressMethod c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
