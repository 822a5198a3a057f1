/*
 * Holds a link's url, label, kind and priority. The constructor maps a position index onto a
 * Status value, so kind always ends up in 1..6, and isValid reports whether the link is usable.
 */
package com.dralafen;

import com.sdk.util.CommonUtils;

public final class LinkTarget {

    String url;
    String label;
    int kind;
    int priority;

    public LinkTarget(String url, String label, int pos, int priority) {
        try {
            this.url = url;
            this.label = label;
            // A pos outside 0..5 throws ArrayIndexOutOfBoundsException, so kind falls back to
            // statusTwo; url and label are already set by then, and priority is set there too.
            this.kind = Status.copyValues()[pos];
            this.priority = priority;
        } catch (Exception e) {
            this.kind = Status.statusTwo;
            this.priority = priority;
        }

    }

    private String getUrl() {
        return url;
    }

    private String getLabel() {
        return label;
    }

    private int getKind() {
        return kind;
    }

    private int getPriority() {
        return priority;
    }

    /**
     * True only for statusSix (value 6), which position index 5 produces.
     */
    private boolean isSpecialKind() {
        return Status.statusSix == kind;
    }

    /**
     * A link is usable only with a priority of zero or more and a url that CommonUtils.isValidUrl
     * accepts.
     */
    protected final boolean isValid() {
        return priority >= 0 && CommonUtils.isValidUrl(url);
    }

    // Enum values kept as plain ints.
    public static final class Status {

        public static final int statusOne = 1;
        public static final int statusTwo = 2;
        public static final int statusThree = 3;
        public static final int statusFour = 4;
        public static final int statusFive = 5;
        public static final int statusSix = 6;

        /**
         * Index i holds value i + 1, so a position index 0..5 maps to statusOne..statusSix.
         */
        private static final int[] statusValues = {statusOne, statusTwo, statusThree, statusFour, statusFive, statusSix};

        private Status(String name, int ordinal) {
        }

        /**
         * Hands out a clone, so callers that index or change the result cannot alter the shared
         * table.
         */
        public static int[] copyValues() {
            return statusValues.clone();
        }

    }

}
