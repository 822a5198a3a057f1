/*
 * Describes a page's source file together with a scale mode, a fit region, a size cap and an
 * enabled flag. The constructor maps scalePos and fitPos onto the Scale and Region tables.
 * isLimited tells LabelView whether fitMode should be compared with the link kind.
 */
package com.dralafen;

import java.io.File;

public final class PageSource {

    File file;

    int  scaleMode;

    /**
     * A Region value in 1..5. LabelView compares it with the link kind both to cap the label width
     * and to keep or clear the gap.
     */
    int  fitMode;

    int  maxSize;

    boolean enabled;

    /**
     * A scalePos outside 0..2 falls back to scaleOne, and a fitPos outside 0..4 falls back to
     * regionTwo. For example, fitPos 3 gives regionFour, while fitPos 7 gives regionTwo.
     */
    public PageSource(File file, int scalePos, int fitPos, int  maxSize, boolean enabled) {
        this.file = file;

        try {
            scaleMode = Scale.copyValues()[scalePos];
        } catch (Exception e) {
            scaleMode = Scale.scaleOne;
        }

        try {
            fitMode = Region.copyValues()[fitPos];
        } catch (Exception e) {
            fitMode = Region.regionTwo;
        }

        this.maxSize = maxSize;
        this.enabled = enabled;
    }

    private File getFile() {
        return file;
    }

    private int getScaleMode() {
        return this.scaleMode;
    }

    private int getFitMode() {
        return this.fitMode;
    }

    private int getMaxSize() {
        return this.maxSize;
    }

    private boolean isEnabled() {
        return this.enabled;
    }

    /**
     * Any maxSize of zero or more counts as limited; only a negative value such as -1 means
     * unlimited.
     */
    public final boolean isLimited() {
        return maxSize >= 0;
    }

    // Enum values kept as plain ints.
    public static final class Region {

        public static final int regionOne = 1;
        public static final int regionTwo = 2;
        public static final int regionThree = 3;
        public static final int regionFour = 4;
        public static final int regionFive = 5;

        private static final int[] regionValues = {regionOne, regionTwo, regionThree, regionFour, regionFive};

        private Region(String name, int ordinal) {
        }

        public static int[] copyValues() {
            return regionValues.clone();
        }

    }

    // Enum values kept as plain ints.
    public static final class Scale {

        public static final int scaleOne = 1;
        public static final int scaleTwo = 2;
        public static final int scaleThree = 3;

        private static final int[] scaleValues = {scaleOne, scaleTwo, scaleThree};

        private Scale(String name, int ordinal) {
        }

        public static int[] copyValues() {
            return scaleValues.clone();
        }

    }

}
