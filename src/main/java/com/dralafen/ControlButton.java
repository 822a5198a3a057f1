/*
 * An image view that shows a PageInfo's thumb image as a small square button pinned to the
 * bottom-left of a FrameLayout parent. The constructor sizes the view to two 20dp icons plus one
 * 5dp margin, insets it by that margin on the left and bottom, and draws the 20dp-scaled bitmap
 * centered. The private helpers repeat parts of those steps, and clearReferences drops the image
 * and both references.
 */
package com.dralafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.sdk.util.CommonUtils;

public final class ControlButton extends android.widget.ImageView {
    public Context context;
    public PageInfo config;
    int width;
    int height;

    public ControlButton(Context context, PageInfo info) {
        super(context);

        this.context = context;
        this.config = info;

        this.setBackgroundColor(Color.TRANSPARENT);

        int iconSize = (int) CommonUtils.dpToPx(this.context, 20);
        int iconMargin = (int) CommonUtils.dpToPx(this.context, 5);
        // Side length in pixels. For example, if dpToPx yields 40 for 20dp and 10 for 5dp, width
        // and height both become 40 * 2 + 10 = 90.
        this.height = this.width = iconSize * 2 + iconMargin;

        // Gravity 83 is Gravity.BOTTOM | Gravity.LEFT (80 | 3), the same value that applyLayout
        // spells out.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(this.width, this.height, 83);
        params.setMargins(iconMargin, params.topMargin, params.rightMargin, iconMargin);
        // CENTER draws the 20dp bitmap at its own size in the middle of the larger square, leaving
        // space around it.
        this.setScaleType(ScaleType.CENTER);
        this.setLayoutParams(params);

        iconSize = (int) CommonUtils.dpToPx(this.context, 20);
        // config.thumb and its image must already be set, or this line throws.
        this.setImageBitmap(Bitmap.createScaledBitmap(this.config.thumb.image, iconSize, iconSize, true));
    }

    private void applyLayout() {
        setBackgroundColor(Color.TRANSPARENT);
        int iconSize = (int) CommonUtils.dpToPx(context, 20);
        int iconMargin = (int) CommonUtils.dpToPx(context, 5);
        height = width = iconSize * 2 + iconMargin;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(iconMargin, params.topMargin, params.rightMargin, iconMargin);
        setScaleType(ScaleType.CENTER);
        setLayoutParams(params);

        iconSize = (int) CommonUtils.dpToPx(context, 20);
        setImageBitmap(Bitmap.createScaledBitmap(config.thumb.image, iconSize, iconSize, true));
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        int iconSize = (int) CommonUtils.dpToPx(context, 20);
        int iconMargin = (int) CommonUtils.dpToPx(context, 5);
        // Besides building the params, this also overwrites the width and height fields and sets
        // the scale type.
        height = width = iconSize * 2 + iconMargin;

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM | Gravity.LEFT);
        params.setMargins(iconMargin, params.topMargin, params.rightMargin, iconMargin);
        setScaleType(ScaleType.CENTER);
        return params;
    }

    private Bitmap createIconBitmap() {
        int iconSize = (int) CommonUtils.dpToPx(context, 20);
        return Bitmap.createScaledBitmap(config.thumb.image, iconSize, iconSize, true);
    }

    private int getButtonWidth() {
        return width;
    }

    private int getButtonHeight() {
        return height;
    }

    /**
     * After this, config and context are null, so applyLayout, createLayoutParams and
     * createIconBitmap would throw if called.
     */
    private void clearReferences() {
        setImageBitmap(null);
        config = null;
        context = null;
    }
}
