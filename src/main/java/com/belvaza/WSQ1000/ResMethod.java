/*
 * Models two input-resolution modes, AUTO and FIXED, as singleton constants whose ordinals 0 and 1
 * equal IWSQ1000's RES_METHOD_AUTO and RES_METHOD_FIXED. IWSQ1000.setInputResolution takes one
 * together with a resolution value, and getInputResMethod returns one.
 */
package com.belvaza.WSQ1000;

public class ResMethod {
    public static final ResMethod AUTO = new ResMethod("AUTO", 0);
    public static final ResMethod FIXED = new ResMethod("FIXED", 1);
    private static final ResMethod[] enumArray = new ResMethod[]{AUTO, FIXED};
    private final int ordinal;
    private final String myName;

    private ResMethod(String name, int ordinal) {
        this.myName = name;
        this.ordinal = ordinal;
    }

    public String toString() {
        return this.myName;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public static ResMethod getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            ResMethod c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * getByName("AUTO") returns AUTO, but "auto", an unknown name or null all return null.
     */
    public static ResMethod getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                ResMethod c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
