/*
 * Mutable record for one page: its placement index, count and offset, the file or path it comes
 * from, and the LinkTarget, PageSource and Thumbnail attached to it. Other classes read the public
 * fields directly. LabelView, for one, compares pageIndex with the Placement values and reads
 * item.kind and source, so item must be set before a label is built.
 */
package com.dralafen;

import java.io.File;

public final class PageInfo {

    /**
     * Compared with the Placement constants. Placements one and two let LabelView cap the label
     * width, while three and four pin the label bottom-right.
     */
    public int pageIndex;
    public int pageCount;
    public int pageOffset;
    String title;

    public File file;
    public String path;
    public LinkTarget item;
    public PageSource source;
    public Thumbnail thumb;

    /**
     * loaded is only read in this class, and nothing here assigns it.
     */
    boolean loaded;

    private boolean enabled = true;
    /**
     * Starts false, and markReady only ever sets it to true; nothing in this class clears it.
     */
    public boolean ready = false;

    private int getPageIndex() {
        return pageIndex;
    }

    private void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    private void setItem(LinkTarget item) {
        this.item = item;
    }

    private void setThumb(Thumbnail thumb) {
        this.thumb = thumb;
    }

    private void setSource(PageSource source) {
        this.source = source;
    }

    private void setFile(File file) {
        this.file = file;
    }

    private void setPath(String path) {
        this.path = path;
    }

    private int getPageCount() {
        return pageCount;
    }

    private void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    private int getPageOffset() {
        return pageOffset;
    }

    private void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    private String getTitle() {
        return title;
    }

    private File getFile() {
        return file;
    }

    private String getPath() {
        return path;
    }

    private boolean isLoaded() {
        return loaded;
    }

    private boolean isReady() {
        return ready;
    }

    private void markReady() {
        ready = true;
    }

    private LinkTarget getItem() {
        return item;
    }

    private PageSource getSource() {
        return source;
    }

    private Thumbnail getThumb() {
        return thumb;
    }

    // Enum values kept as plain ints.
    public static final class Placement {

        public static final int placementOne = 1;
        public static final int placementTwo = 2;
        public static final int placementThree = 3;
        public static final int placementFour = 4;

        private static final int[] placementValues = {placementOne, placementTwo, placementThree, placementFour};

        private Placement(String name, int ordinal) {
        }

        /**
         * Returns a clone so the shared table cannot be changed through the result.
         */
        private static int[] copyValues() {
            return placementValues.clone();
        }

    }

}
