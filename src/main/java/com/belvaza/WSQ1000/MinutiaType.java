/*
 * Represents the minutia kinds returned by IWSQ1000.getMinutiaType as fixed singletons with a name
 * and an ordinal. The ordinals are 0, 1 and 255, so they are not contiguous.
 */
package com.belvaza.WSQ1000;

public class MinutiaType {
    public static final MinutiaType ENDING = new MinutiaType("ENDING", 0);
    public static final MinutiaType BIFURCATION = new MinutiaType("BIFURCATION", 1);
    public static final MinutiaType UNKNOWN = new MinutiaType("UNKNOWN", 255);
    private static final MinutiaType[] enumArray = new MinutiaType[]{ENDING, BIFURCATION, UNKNOWN};
    private final int ordinal;
    private final String myName;

    private MinutiaType(String name, int ordinal) {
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
     * Matches on the ordinal field, not the array position: 255 yields UNKNOWN, while 2 or any
     * other unlisted value yields null.
     */
    public static MinutiaType getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            MinutiaType c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match; a null name returns null.
     */
    public static MinutiaType getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                MinutiaType c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
