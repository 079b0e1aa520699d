/*
 * Holds the two comment kinds, BINARY and ISO8859_15, as singleton constants with a name and an
 * ordinal. Ordinals 0 and 1 equal IWSQ1000's COMMENT_TYPE_BINARY and COMMENT_TYPE_ISO_8859, and
 * IWSQ1000.getCommentType is declared to return this class.
 */
package com.belvaza.WSQ1000;

public class CommentType {
    public static final CommentType BINARY = new CommentType("BINARY", 0);
    public static final CommentType ISO8859_15 = new CommentType("ISO8859_15", 1);
    private static final CommentType[] enumArray = new CommentType[]{BINARY, ISO8859_15};
    private final int ordinal;
    private final String myName;

    private CommentType(String name, int ordinal) {
        this.myName = name;
        this.ordinal = ordinal;
    }

    public String toString() {
        return this.myName;
    }

    public int getOrdinal() {
        return this.ordinal;
    }

    public static CommentType getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            CommentType c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * Lookup is exact and case-sensitive, so "binary" or "ISO8859-15" return null, as does a null
     * name.
     */
    public static CommentType getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                CommentType c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
