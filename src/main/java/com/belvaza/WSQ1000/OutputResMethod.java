/*
 * Holds two output-resolution modes, LEVEL and FIXED, as closed-set singletons. Their ordinals 0
 * and 1 equal IWSQ1000's OUT_RES_METHOD_LEVEL and OUT_RES_METHOD_FIXED, and
 * IWSQ1000.getOutputResMethod returns this type.
 */
package com.belvaza.WSQ1000;

public class OutputResMethod {
    public static final OutputResMethod LEVEL = new OutputResMethod("LEVEL", 0);
    public static final OutputResMethod FIXED = new OutputResMethod("FIXED", 1);
    private static final OutputResMethod[] enumArray = new OutputResMethod[]{LEVEL, FIXED};
    private final int ordinal;
    private final String myName;

    private OutputResMethod(String name, int ordinal) {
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
     * A linear scan over two entries; an unknown ordinal returns null, so a caller converting an
     * int must handle that case.
     */
    public static OutputResMethod getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            OutputResMethod c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    public static OutputResMethod getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                OutputResMethod c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
