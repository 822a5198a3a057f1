/*
 * Holds a page thumbnail: a caption string and its bitmap, with index set to zero by the
 * constructor.
 */
package com.dralafen;

import android.graphics.Bitmap;

public final class Thumbnail {

    String text;

    Bitmap image;

    int index;

    public Thumbnail(String text, Bitmap image) {
        this.image = image;
        this.text = text;
        this.index = 0;
    }

    private String getText() {
        return text;
    }

    private Bitmap getImage() {
        return image;
    }

    private int getIndex() {
        return index;
    }
}
