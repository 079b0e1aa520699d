/*
 * Names the kinds returned by IWSQ1000.getCoreDeltaType as singleton constants with a name and an
 * ordinal. The ordinals are not contiguous: UNKNOWN carries 255 rather than 2.
 */
package com.belvaza.WSQ1000;

public class CoreDeltaType {
    public static final CoreDeltaType CORE = new CoreDeltaType("CORE", 0);
    public static final CoreDeltaType DELTA = new CoreDeltaType("DELTA", 1);
    public static final CoreDeltaType UNKNOWN = new CoreDeltaType("UNKNOWN", 255);
    /**
     * For UNKNOWN, array index and ordinal differ (index 2, ordinal 255), which is why the lookups
     * match on the ordinal field.
     */
    private static final CoreDeltaType[] enumArray = new CoreDeltaType[]{CORE, DELTA, UNKNOWN};
    private final int ordinal;
    private final String myName;

    private CoreDeltaType(String name, int ordinal) {
        this.myName = name;
        this.ordinal = ordinal;
    }

    public String toString() {
        return this.myName;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    /**
     * getByOrdinal(255) returns UNKNOWN, while getByOrdinal(2) finds nothing and returns null.
     */
    public static CoreDeltaType getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            CoreDeltaType c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    public static CoreDeltaType getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                CoreDeltaType c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
