/*
 * Lists twelve image format identifiers as singleton constants, each with a name and an ordinal
 * from 0 to 11. IWSQ1000's input and output methods take or return these. The private constructor
 * keeps the set closed, so identity comparison is enough.
 */
package com.belvaza.WSQ1000;

public class ImageFormat {
    public static final ImageFormat UNK = new ImageFormat("UNK", 0);
    public static final ImageFormat AUTO = new ImageFormat("AUTO", 1);
    public static final ImageFormat RAW = new ImageFormat("RAW", 2);
    public static final ImageFormat WSQ = new ImageFormat("WSQ", 3);
    public static final ImageFormat JP2 = new ImageFormat("JP2", 4);
    public static final ImageFormat BMP = new ImageFormat("BMP", 5);
    public static final ImageFormat TIF = new ImageFormat("TIF", 6);
    public static final ImageFormat PGM = new ImageFormat("PGM", 7);
    public static final ImageFormat TGA = new ImageFormat("TGA", 8);
    public static final ImageFormat JPG = new ImageFormat("JPG", 9);
    public static final ImageFormat JPGL = new ImageFormat("JPGL", 10);
    public static final ImageFormat JP2L = new ImageFormat("JP2L", 11);
    /**
     * Sets the scan order for both lookups; each entry's ordinal equals its index, but the lookups
     * read the ordinal field.
     */
    private static final ImageFormat[] enumArray = new ImageFormat[]{UNK, AUTO, RAW, WSQ, JP2, BMP, TIF, PGM, TGA, JPG, JPGL, JP2L};
    private final int ordinal;
    private final String myName;

    private ImageFormat(String name, int ordinal) {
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
     * Returns null for anything outside 0 to 11. IWSQ1000 declares no int constants for formats,
     * so this is the only int-to-format path in these files.
     */
    public static ImageFormat getByOrdinal(int ordinal) {
        for (int i = 0; i < enumArray.length; ++i) {
            ImageFormat c = enumArray[i];
            if (c != null && c.ordinal == ordinal) {
                return c;
            }
        }

        return null;
    }

    /**
     * Exact, case-sensitive match: "JP2" returns JP2, while "jp2" or null returns null.
     */
    public static ImageFormat getByName(String name) {
        if (name != null) {
            for (int i = 0; i < enumArray.length; ++i) {
                ImageFormat c = enumArray[i];
                if (name.equals(c.toString())) {
                    return c;
                }
            }
        }

        return null;
    }
}
