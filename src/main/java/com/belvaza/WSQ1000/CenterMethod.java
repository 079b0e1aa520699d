/*
 * Models three centering choices as fixed singletons, each holding a name and an int ordinal, in
 * the manner of a type-safe enum. The private constructor blocks other instances, so comparing
 * with == is enough. Ordinals 0 to 2 equal IWSQ1000's CENTER_METHOD_* constants, and
 * IWSQ1000.setOutputCentering takes one of these.
 */
package com.belvaza.WSQ1000;

public class CenterMethod {
    public static final CenterMethod INPUT = new CenterMethod("INPUT", 0);
    public static final CenterMethod SEGMENT = new CenterMethod("SEGMENT", 1);
    public static final CenterMethod MANUAL = new CenterMethod("MANUAL", 2);
    private static final CenterMethod[] enumArray = new CenterMethod[]{INPUT, SEGMENT, MANUAL};
    private final int ordinal;
    private final String myName;

    private CenterMethod(String name, int ordinal) {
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
     * Scans enumArray for a matching ordinal field, so anything outside 0 to 2, such as 3 or -1,
     * returns null rather than throwing.
     */
    public static CenterMethod getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            CenterMethod c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * Matching is exact and case-sensitive through String.equals, so "input" returns null, and a
     * null name returns null without scanning.
     */
    public static CenterMethod getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                CenterMethod c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
