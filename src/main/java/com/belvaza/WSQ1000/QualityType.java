/*
 * Names six quality count categories as singleton constants with ordinals 0 to 5, which match
 * IWSQ1000's QUAL_CNT_TYPE_* values. IWSQ1000.getQualityCount takes one of these, TOTAL included.
 */
package com.belvaza.WSQ1000;

public class QualityType {
    public static final QualityType GOOD = new QualityType("GOOD", 0);
    public static final QualityType DARK = new QualityType("DARK", 1);
    public static final QualityType LIGHT = new QualityType("LIGHT", 2);
    public static final QualityType POOR = new QualityType("POOR", 3);
    public static final QualityType BKGRD = new QualityType("BKGRD", 4);
    public static final QualityType TOTAL = new QualityType("TOTAL", 5);
    /**
     * Private with no accessor, so callers cannot list the values; only the two lookups iterate
     * it.
     */
    private static final QualityType[] enumArray = new QualityType[]{GOOD, DARK, LIGHT, POOR, BKGRD, TOTAL};
    private final int ordinal;
    private final String myName;

    private QualityType(String name, int ordinal) {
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
     * For example, getByOrdinal(4) returns BKGRD, and 6 returns null.
     */
    public static QualityType getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            QualityType c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * "GOOD" matches, but "good" or a null name returns null.
     */
    public static QualityType getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                QualityType c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
