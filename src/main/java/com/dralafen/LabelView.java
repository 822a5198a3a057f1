/*
 * Builds a one-line, white-on-black label with a white border for a page's LinkTarget, and places
 * it inside a FrameLayout. The constructor stores the margins and gap and then calls applyStyle.
 * applyStyle sets the text and background, calls limitWidth with the screen width when the context
 * is an Activity, and then chooses gravity and margins from the page placement and the item's
 * kind. limitWidth can set gap to zero, so it must run before the margins are built.
 */
package com.dralafen;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sdk.util.CommonUtils;

public final class LabelView extends TextView {

    public Context context;
    public PageInfo pageInfo;
    private int marginStart;
    private int marginEnd;
    /**
     * Pixels kept free beside the label when limitWidth caps it for a matching kind and source
     * region.
     */
    private int maxOffset;
    /**
     * Extra spacing added on the edge the label is anchored to; limitWidth clears it when kind and
     * the source's fitMode differ.
     */
    private int gap;

    public LabelView(Context context, PageInfo pageInfo, int mStart, int mEnd, int maxOffset, int gap) {
        super(context);
        this.context = context;
        this.pageInfo = pageInfo;
        this.marginStart = mStart;
        this.marginEnd = mEnd;
        this.maxOffset = maxOffset;
        this.gap = gap;

        applyStyle();
    }

    private void applyStyle() {
        setText(pageInfo.item.label);
        setTextColor(Color.WHITE);
        setMaxLines(1);
        setEllipsize(TextUtils.TruncateAt.END);

        GradientDrawable gd = new GradientDrawable();
        gd.setColor(Color.BLACK);

        int strokeWidth = (int) CommonUtils.dpToPx(context, 2);
        gd.setStroke(strokeWidth, Color.WHITE);

        // setBackground exists only from API 16 (JELLY_BEAN), so older releases fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.setBackground(gd);
        } else {
            this.setBackgroundDrawable(gd);
        }

        // This runs before the layout parameters below because it may zero gap, which those
        // margins add in. With a non-Activity context, no width cap is applied and gap stays as
        // passed.
        if (context instanceof Activity) {
            int[] screenSize = CommonUtils.getScreenSize((Activity) context);
            limitWidth(screenSize[0]);
        }

        int margin = (int) CommonUtils.dpToPx(context, 5);
        FrameLayout.LayoutParams layoutParams;
        // Placements three and four always anchor bottom-right with a 5 dp right and bottom
        // margin, ignoring kind, gap and marginEnd.
        if (PageInfo.Placement.placementFour == pageInfo.pageIndex ||
                PageInfo.Placement.placementThree == pageInfo.pageIndex) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margin, margin);
        } else {
            // statusThree sits at the bottom with marginEnd plus gap below it, statusFour and
            // statusFive sit left or right with gap added above, and any other kind goes
            // bottom-right with gap below. For example, if 5 dp is 10 px and gap is 8, the default
            // bottom margin is 18.
            switch (pageInfo.item.kind) {
                case LinkTarget.Status.statusThree:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    layoutParams.setMargins(margin, layoutParams.topMargin, margin, margin + marginEnd + gap);
                    break;
                case LinkTarget.Status.statusFour:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
                    layoutParams.setMargins(margin, margin + gap, margin, layoutParams.bottomMargin);
                    break;
                case LinkTarget.Status.statusFive:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
                    layoutParams.setMargins(margin, margin + gap, margin, layoutParams.bottomMargin);
                    break;
                default:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                    layoutParams.setMargins(margin, layoutParams.topMargin, margin, margin + gap);
                    break;
            }
        }

        this.setLayoutParams(layoutParams);
        // Inner padding of 10 dp on every side keeps the text off the 2 dp border.
        int pad = (int) CommonUtils.dpToPx(context, 10);
        this.setPadding(pad, pad, pad, pad);
    }

    /**
     * Computes the same gravity and margins as the tail of applyStyle from the current gap and
     * marginEnd, and returns them without applying them to the view.
     */
    private FrameLayout.LayoutParams buildLayoutParams() {
        int margin = (int) CommonUtils.dpToPx(this.context, 5);
        FrameLayout.LayoutParams layoutParams;
        if(PageInfo.Placement.placementFour == this.pageInfo.pageIndex || PageInfo.Placement.placementThree == this.pageInfo.pageIndex) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, margin, margin);
        } else {
            switch(this.pageInfo.item.kind) {
                case LinkTarget.Status.statusThree:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
                    layoutParams.setMargins(margin, layoutParams.topMargin, margin, margin + this.marginEnd + this.gap);
                    break;
                case LinkTarget.Status.statusFour:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
                    layoutParams.setMargins(margin, margin + this.gap, margin, layoutParams.bottomMargin);
                    break;
                case LinkTarget.Status.statusFive:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
                    layoutParams.setMargins(margin, margin + this.gap, margin, layoutParams.bottomMargin);
                    break;
                default:
                    layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
                    layoutParams.setMargins(margin, layoutParams.topMargin, margin, margin + this.gap);
            }
        }

        return layoutParams;
    }

    /**
     * Drops the context and page references; after this, applyStyle and limitWidth cannot run,
     * because both dereference pageInfo.
     */
    private void releaseRefs() {
        pageInfo = null;
        context = null;
    }

    /**
     * Acts only for placements one and two. For statusTwo, the width cap is targetWidth minus 10
     * dp minus marginStart, with marginStart treated as dp.
     */
    public final void limitWidth(int targetWidth) {
        if(PageInfo.Placement.placementOne == pageInfo.pageIndex ||
                PageInfo.Placement.placementTwo == pageInfo.pageIndex) {
            int placeHolderWidth;
            PageSource pageSource = pageInfo.source;
            int kind = pageInfo.item.kind;
            if(LinkTarget.Status.statusTwo == kind) {
                // Example: targetWidth 1080, where 10 dp is 20 px and a marginStart of 16 dp is 32
                // px, gives a max width of 1028.
                placeHolderWidth = targetWidth - (int)CommonUtils.dpToPx(this.context, 10) - (int)CommonUtils.dpToPx(this.context, this.marginStart);
                this.setMaxWidth(placeHolderWidth);
            }

            // With a non-negative maxSize, the label is capped to targetWidth minus maxOffset
            // minus 10 dp only for these kind/region pairs: four with five, five with four, two
            // with three, and three with two.
            if(pageSource != null && pageSource.isLimited()) {
                placeHolderWidth = pageSource.fitMode;
                if((LinkTarget.Status.statusFour == kind && PageSource.Region.regionFive == placeHolderWidth) ||
                        (LinkTarget.Status.statusFive == kind && PageSource.Region.regionFour == placeHolderWidth) ||
                        (LinkTarget.Status.statusTwo == kind && PageSource.Region.regionThree == placeHolderWidth) ||
                        (LinkTarget.Status.statusThree == kind && PageSource.Region.regionTwo == placeHolderWidth)) {
                    this.setMaxWidth(targetWidth - this.maxOffset - (int)CommonUtils.dpToPx(this.context, 10));
                }

                // Both values drop by one, so the test reduces to kind != fitMode. For example,
                // kind 4 with region 4 keeps gap, while kind 4 with region 5 clears it.
                --kind;
                --placeHolderWidth;
                if(kind != placeHolderWidth) {
                    this.gap = 0;
                }
            }

        }
    }
}
