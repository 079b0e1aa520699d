/*
 * Defines three output sizing modes as closed-set singletons, each with a name and an ordinal.
 * Ordinals 0 to 2 equal IWSQ1000's SIZE_METHOD_* constants, and IWSQ1000.setOutputSize takes one
 * together with a width and height.
 */
package com.belvaza.WSQ1000;

public class SizeMethod {
    public static final SizeMethod INPUT = new SizeMethod("INPUT", 0);
    public static final SizeMethod SEGMENT = new SizeMethod("SEGMENT", 1);
    public static final SizeMethod MANUAL = new SizeMethod("MANUAL", 2);
    /**
     * These names repeat CenterMethod's, but the classes are distinct, so SizeMethod.INPUT never
     * equals CenterMethod.INPUT.
     */
    private static final SizeMethod[] enumArray = new SizeMethod[]{INPUT, SEGMENT, MANUAL};
    private final int ordinal;
    private final String myName;

    private SizeMethod(String name, int ordinal) {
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
     * An ordinal of 3 or more, or any negative value, returns null.
     */
    public static SizeMethod getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            SizeMethod c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    public static SizeMethod getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                SizeMethod c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
