/*
 * Defines two extraction choices, FULL and SEGMENT, as closed-set singletons that
 * IWSQ1000.setOutputExtractMethod takes. Their ordinals 0 and 1 equal EXTRACT_METHOD_FULL and
 * EXTRACT_METHOD_SEGMENT.
 */
package com.belvaza.WSQ1000;

public class ExtractMethod {
    public static final ExtractMethod FULL = new ExtractMethod("FULL", 0);
    public static final ExtractMethod SEGMENT = new ExtractMethod("SEGMENT", 1);
    private static final ExtractMethod[] enumArray = new ExtractMethod[]{FULL, SEGMENT};
    private final int ordinal;
    private final String myName;

    private ExtractMethod(String name, int ordinal) {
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
     * Any ordinal other than 0 or 1 finds no match and returns null rather than throwing.
     */
    public static ExtractMethod getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            ExtractMethod c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * Returns null for a null name or for one that differs in case, such as "Full".
     */
    public static ExtractMethod getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                ExtractMethod c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
