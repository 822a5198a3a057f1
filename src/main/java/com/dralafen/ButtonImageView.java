/*
 * Shows a button image inside a FrameLayout parent, scaled so its longer side is 50 dp, and
 * positions it with gravity and margins. The constructor and refreshImage run the same steps in
 * order. First they choose a bitmap from the PageInfo's source.scaleMode: one of two images
 * embedded as base64 strings, or a file with an embedded fallback. Then they scale it, set
 * layoutWidth and layoutHeight to the scaled size plus 5 dp per side, and pick gravity and margins
 * from group.pageIndex and source.fitMode. loadScaledBitmap and buildLayoutParams each repeat one
 * half of those steps and return the result without applying it. The group and context fields are
 * read by all of these, and release clears them, so release has to come last.
 */
package com.dralafen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sdk.util.CommonUtils;

import java.io.File;

/**
 * Sets its own FrameLayout.LayoutParams while it is being built, so a caller can add it to a
 * FrameLayout without choosing a position or size.
 */
public final class ButtonImageView extends ImageView {
    /**
     * Used for every dp-to-pixel conversion of the target size and the 5 dp margins. It is set
     * from the constructor argument and cleared by release.
     */
    public Context context;
    /**
     * Holds the page whose source chooses the image and whose pageIndex and source.fitMode choose
     * the placement. refreshImage, loadScaledBitmap and buildLayoutParams dereference it, so they
     * must run before release nulls it.
     */
    public PageInfo group;
    /**
     * Outer size in pixels: the scaled bitmap's side plus (int)dpToPx(5) on each side. When
     * dpToPx(context, 5) gives 15 and the scaled bitmap is 150 px wide, layoutWidth is 150 + 15 *
     * 2 = 180. The constructor, refreshImage and buildLayoutParams all overwrite these values, and
     * the getters read them.
     */
    int layoutWidth, layoutHeight;
    private int edgeMargin;
    /**
     * Bottom margin used only when fitMode is regionThree. It is applied as a raw pixel value,
     * with no dpToPx conversion, unlike the 5 dp margins.
     */
    private int bottomOffset;

    /**
     * pageInfo and pageInfo.source must be non-null, since source is read at once. By the time
     * this returns, the view has both its bitmap and its layout parameters, so it needs no further
     * setup before being added to a FrameLayout.
     */
    public ButtonImageView(Context context, PageInfo pageInfo, int edgeMargin, int bottomOffset) {
        super(context);
        this.context = context;
        this.group = pageInfo;
        this.edgeMargin = edgeMargin;
        this.bottomOffset = bottomOffset;
        // A transparent background lets the parent show through any part of the view that the
        // bitmap does not cover.
        setBackgroundColor(Color.TRANSPARENT);

        // Only source.scaleMode, source.file and source.fitMode are read from this object.
        PageSource source = pageInfo.source;
        // Target length in dp for the bitmap's longer side. It is converted to pixels before
        // scaling.
        int bitmapSize = 50;
        Bitmap decodedBitmap = null;
        // scaleMode decides where the image comes from. Two values use fixed images embedded in
        // the code. Every other value reads source.file and falls back to an embedded image if
        // that gives nothing.
        switch (source.scaleMode) {
          // The scaleTwo image is the same string literal that the default branch falls back to.
          case scaleTwo:
            decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
            break;
          // scaleThree has its own embedded image, separate from the scaleTwo one.
          case scaleThree:
            decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==");
            break;
          default:
            // Any other scaleMode loads the image from source.file. The file reference must be
            // non-null, because toString and exists are called on it.
            File buttonImageFile = source.file;
            new StringBuilder("skip button image:").append(buttonImageFile.toString());
            // The exists check avoids decoding a missing path. BitmapFactory.decodeFile also
            // returns null for a file it cannot decode, and the null check below handles that case
            // too.
            if (buttonImageFile.exists()) {
                decodedBitmap = BitmapFactory.decodeFile(buttonImageFile.getAbsolutePath(), new BitmapFactory.Options());
            }
            // This null check covers both a missing file and a file that could not be decoded. The
            // branch then uses the scaleTwo image, so it ends with a bitmap whenever that string
            // decodes.
            if (decodedBitmap == null) {
                decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
            }
            break;
        }

        // Scales so the longer side equals 50 dp while keeping the aspect ratio: each side is
        // multiplied by the target over the longer side. If dpToPx gives 150 for a 90x40 bitmap,
        // the width is 150*90/90 = 150 and the height is 150*40/90 = 66.67, truncated to 66 by the
        // cast. The last argument asks for filtered scaling. decodedBitmap must be non-null with
        // non-zero sides here.
        Bitmap scaledImage = Bitmap.createScaledBitmap(decodedBitmap,
          (int)(CommonUtils.dpToPx(context, bitmapSize) * decodedBitmap.getWidth()
            / Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight())),
          (int)(CommonUtils.dpToPx(context, bitmapSize) * decodedBitmap.getHeight()
            / Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight())),
          true);

        // The margin size is cast to int before doubling, so both sides get the same whole-pixel
        // amount that the 5 dp margins use below.
        layoutWidth = scaledImage.getWidth() + (int)CommonUtils.dpToPx(context, 5) * 2;
        layoutHeight = scaledImage.getHeight() + (int)CommonUtils.dpToPx(context, 5) * 2;

        // pageIndex is checked first. A pageIndex equal to placementFour or placementThree pins
        // the view top-right whatever fitMode says, and only other pages reach the fitMode switch.
        FrameLayout.LayoutParams layoutParams = null;
        //placement four and three
        if (((PageInfo.Placement)null).placementFour == pageInfo.pageIndex ||
          ((PageInfo.Placement)null).placementThree == pageInfo.pageIndex) {
            // Gravity.RIGHT alone sets no vertical gravity, so a FrameLayout puts the view at the
            // top-right corner.
            layoutParams = new FrameLayout.LayoutParams(
                    layoutWidth,
                    layoutHeight,
                    Gravity.RIGHT);
            // Top and right get 5 dp to keep the view off the corner's two edges. Left and bottom
            // keep their existing values because they do not affect a top-right view.
            layoutParams.setMargins(
                    layoutParams.leftMargin,
                    (int)CommonUtils.dpToPx(context, 5),
                    (int)CommonUtils.dpToPx(context, 5),
                    layoutParams.bottomMargin);
        } else switch (source.fitMode) {
            // regionThree places the view bottom-left, because Gravity.BOTTOM with no horizontal
            // gravity leaves it at the left edge.
            case regionThree:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.BOTTOM);
                // Left gets 5 dp, but the bottom gets bottomOffset in raw pixels. This lets the
                // caller lift the view above something along the bottom edge by any pixel amount.
                layoutParams.setMargins(
                  (int)CommonUtils.dpToPx(context, 5),
                        layoutParams.topMargin,
                        layoutParams.rightMargin,
                  bottomOffset);
                break;
            // regionFour places the view top-left, with no vertical gravity, and 5 dp margins on
            // the top and left edges.
            case regionFour:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.LEFT);
                layoutParams.setMargins(
                  (int)CommonUtils.dpToPx(context, 5),
                  (int)CommonUtils.dpToPx(context, 5),
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
                break;
            // regionFive gives the same top-right position and margins as the
            // placementFour/placementThree check above.
            case regionFive:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT);
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                  (int)CommonUtils.dpToPx(context, 5),
                  (int)CommonUtils.dpToPx(context, 5),
                    layoutParams.bottomMargin
                );
                break;
            // Any other fitMode, including values with no case of their own, places the view
            // bottom-right.
            default:
                // The two gravity flags are combined with OR so the view hugs both the right and
                // bottom edges. The 5 dp right and bottom margins keep it off that corner.
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT | Gravity.BOTTOM);
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        layoutParams.topMargin,
                  (int)CommonUtils.dpToPx(context, 5),
                  (int)CommonUtils.dpToPx(context, 5)
                );
                break;
        }
      // Each branch above assigns layoutParams, so a non-null value is always applied here.
      setLayoutParams(layoutParams);

      // The view shows the scaled bitmap, so its content matches the size used for layoutWidth and
      // layoutHeight.
      setImageBitmap(scaledImage);
    }

    /**
     * Computes the same placement as the constructor for an image of the given pixel size, but
     * returns the parameters instead of applying them. As a side effect it overwrites layoutWidth
     * and layoutHeight with imageWidth and imageHeight plus the 5 dp per side.
     */
    private FrameLayout.LayoutParams buildLayoutParams(int imageWidth, int imageHeight) {
        FrameLayout.LayoutParams layoutParams = null;
        layoutWidth = imageWidth + (int)CommonUtils.dpToPx(context, 5) * 2;
        layoutHeight = imageHeight + (int)CommonUtils.dpToPx(context, 5) * 2;

        //placement four and three
        if (((PageInfo.Placement)null).placementFour == group.pageIndex
          || ((PageInfo.Placement)null).placementThree == group.pageIndex) {
            // The pageIndex check runs first here too and returns at once with top-right
            // parameters, so fitMode is never read for those pages.
            layoutParams = new FrameLayout.LayoutParams(
              layoutWidth,
              layoutHeight,
              Gravity.RIGHT);
            layoutParams.setMargins(
              layoutParams.leftMargin,
              (int)CommonUtils.dpToPx(context, 5),
              (int)CommonUtils.dpToPx(context, 5),
              layoutParams.bottomMargin);
            return layoutParams;
        }

        // Most cases return from inside the switch. Only regionFive breaks out and takes its
        // margins from the code after the switch.
        switch (group.source.fitMode) {
          // regionThree gives bottom-left placement, with a 5 dp left margin and bottomOffset
          // pixels as the bottom margin, the same as in the constructor.
          case regionThree:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.BOTTOM);
            layoutParams.setMargins(
              (int)CommonUtils.dpToPx(context, 5),
              layoutParams.topMargin,
              layoutParams.rightMargin,
              bottomOffset);
            return layoutParams;
          // regionFour gives top-left placement with 5 dp top and left margins.
          case regionFour:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.LEFT);
            layoutParams.setMargins((int)CommonUtils.dpToPx(context, 5),
              (int)CommonUtils.dpToPx(context, 5),
              layoutParams.rightMargin,
              layoutParams.bottomMargin
            );
            return layoutParams;
          case regionFive:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT);
            // Breaking instead of returning sends regionFive to the margin code below. The result
            // equals the constructor's regionFive branch: top-right with 5 dp top and right
            // margins.
            break;
          // Any other fitMode gives bottom-right placement with 5 dp right and bottom margins,
          // returned at once.
          default:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT | Gravity.BOTTOM);
            layoutParams.setMargins(
              layoutParams.leftMargin, layoutParams.topMargin, (int)CommonUtils.dpToPx(context, 5), (int)CommonUtils.dpToPx(context, 5));
            return layoutParams;
        }

        // Only regionFive reaches this line, since every other case has already returned.
        layoutParams.setMargins(
          layoutParams.leftMargin,
          (int)CommonUtils.dpToPx(context, 5),
          (int)CommonUtils.dpToPx(context, 5),
          layoutParams.bottomMargin
        );
        return layoutParams;
    }

    /**
     * Repeats the constructor's steps using the stored group. Because scaleMode, file, fitMode and
     * pageIndex are all read again, changes to them since construction show up in the new image,
     * size and placement. group and context must still be set.
     */
    private void refreshImage() {
      // The background is set again so the view is transparent even if its background changed
      // after construction.
      setBackgroundColor(Color.TRANSPARENT);

      Bitmap decodedBitmap = null;
      PageSource source = group.source;
      int bitmapSize = 50;
      // The image is chosen the same way as in the constructor: two embedded images, or the file
      // with the scaleTwo image as fallback.
      switch (source.scaleMode) {
        case scaleTwo:
          decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");break;
        case scaleThree:
          decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==");break;
        default:
          // source.file must be non-null for this branch, as in the constructor.
          File buttonImageFile = source.file;
          new StringBuilder("skip button image:").append(buttonImageFile.toString());
          if (buttonImageFile.exists()) {
              decodedBitmap = BitmapFactory.decodeFile(buttonImageFile.getAbsolutePath(), new BitmapFactory.Options());
          }
          // This fallback keeps decodedBitmap non-null when the file is missing or cannot be
          // decoded, as long as the embedded string decodes.
          if (decodedBitmap == null) {
              decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
          }
          break;
      }

      // Same aspect-preserving scale as the constructor, with the longer side set to 50 dp. A
      // 40x90 bitmap at 150 px becomes 66x150.
      Bitmap scaledImage = Bitmap.createScaledBitmap(decodedBitmap,
        (int)(CommonUtils.dpToPx(context, bitmapSize) * decodedBitmap.getWidth()
          / Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight())),
        (int)(CommonUtils.dpToPx(context, bitmapSize) * decodedBitmap.getHeight()
          / Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight())),
        true);

      // layoutWidth and layoutHeight are updated before the parameters that use them are built, so
      // the getters match the new image.
      layoutWidth = scaledImage.getWidth() + (int)CommonUtils.dpToPx(context, 5) * 2;
      layoutHeight = scaledImage.getHeight() + (int)CommonUtils.dpToPx(context, 5) * 2;

      // The gravity and margin choices below repeat the constructor's branches one for one.
      FrameLayout.LayoutParams layoutParams = null;
      // As in the constructor, a pageIndex match pins the view top-right before fitMode is looked
      // at.
      if (((PageInfo.Placement)null).placementFour == group.pageIndex ||
        ((PageInfo.Placement)null).placementThree == group.pageIndex) {
        layoutParams = new FrameLayout.LayoutParams(
          layoutWidth,
          layoutHeight,
          Gravity.RIGHT);
        layoutParams.setMargins(
                layoutParams.leftMargin,
          (int)CommonUtils.dpToPx(context, 5),
          (int)CommonUtils.dpToPx(context, 5),
                layoutParams.bottomMargin);
      } else switch (group.source.fitMode) {
          // regionThree gives bottom-left placement, with bottomOffset in raw pixels as the bottom
          // margin.
          case regionThree:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.BOTTOM);
            layoutParams.setMargins(
              (int)CommonUtils.dpToPx(context, 5),
                    layoutParams.topMargin,
                    layoutParams.rightMargin,
              bottomOffset);
            break;
          // regionFour gives top-left placement with 5 dp margins.
          case regionFour:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.LEFT);
            layoutParams.setMargins(
              (int)CommonUtils.dpToPx(context, 5),
              (int)CommonUtils.dpToPx(context, 5),
                layoutParams.rightMargin,
                layoutParams.bottomMargin
            );
            break;
          // regionFive gives top-right placement with 5 dp top and right margins.
          case regionFive:
            layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT);
            layoutParams.setMargins(
                    layoutParams.leftMargin,
              (int)CommonUtils.dpToPx(context, 5),
              (int)CommonUtils.dpToPx(context, 5),
                layoutParams.bottomMargin
            );
            break;
            // Any other fitMode gives bottom-right placement with 5 dp right and bottom margins.
            default:
                layoutParams = new FrameLayout.LayoutParams(layoutWidth, layoutHeight, Gravity.RIGHT | Gravity.BOTTOM);
                layoutParams.setMargins(
                        layoutParams.leftMargin,
                        layoutParams.topMargin,
                  (int)CommonUtils.dpToPx(context, 5),
                  (int)CommonUtils.dpToPx(context, 5)
                );
                break;
        }
      // The new parameters replace the old ones, so a parent FrameLayout repositions the view on
      // its next layout pass.
      setLayoutParams(layoutParams);

      // The image is set after the parameters, and the view now shows the newly scaled bitmap.
      setImageBitmap(scaledImage);
  }

    /**
     * Returns only the bitmap part of refreshImage: the same choice, fallback and 50 dp scaling.
     * It changes no fields, layout parameters or displayed image. The returned width and height
     * are pixel sizes of the kind buildLayoutParams takes as arguments.
     */
    private Bitmap loadScaledBitmap() {
        Bitmap decodedBitmap = null;
      PageSource source = group.source;
      int bitmapSize = 50;
      // The scaleMode branches match the constructor's, so each mode gets the same image here.
      switch (source.scaleMode) {
        case scaleTwo:
          decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");break;
        case scaleThree:
          decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAMAAAAYqf65AAACmlBMVEX///8AAAD9/f3+/v78/Pz7+/vn5+fy8vLm5ub39/f19fX09PTo6Ojl5eX29vbz8/P4+PjT09NjY2PW1tZkZGTV1dU4ODjp6elxcXHR0dHx8fHu7u7Q0NDFxcXv7+9ycnLU1NTk5OS/v79zc3Pc3Nzw8PDf39/6+vrX19ekpKSurq7s7Oze3t6fn5/j4+NnZ2czMzPHx8fi4uLr6+uTk5O9vb3S0tLq6urh4eG4uLjGxsZDQ0NcXFyioqJlZWV2dnbg4OCamppCQkJGRkacnJyYmJiysrJAQEBISEisrKxra2uPj491dXWoqKilpaVHR0dwcHCwsLCNjY1FRUWOjo4/Pz9/f3+QkJB5eXnExMSCgoKtra1KSkqBgYFJSUnCwsL5+flvb2+UlJR8fHwxMTGqqqqenp6IiIgYGBibm5tZWVkXFxcGBgaDg4MsLCx3d3ft7e2KioqZmZlTU1PPz886OjonJydERETOzs4fHx+VlZW3t7ciIiIdHR3a2trY2NgHBweMjIw7OzttbW2+vr50dHQuLi4oKCinp6fNzc3JycmAgIDMzMx7e3skJCSLi4tPT08ODg68vLympqZdXFwjIyNQUFDZ2dmzs7NaWVnIyMi5ubm7u7tdXV1hYWF9fX1MTEwICAidnZ3Ly8ugoKC2trZiYWHi4eHBwcEcHBwNDQ20tLQPDw9sa2uhoaE+Pj45ODiSkpIgICCWlpZOTk4VFRVYWFiXl5fh4OACAgLKysrAwMBXV1doaGgvLy8wMDCjo6NgYGCpqalubm4DAwMyMjJfXl7o5+dWVlZeXV0qKio8PDx+fn49PT1ZWFhfX181NTWEhIQUFBSGhoYQEBC6urppaWl4eHiRkZHDw8NqampSUlJcW1sLCwudZbJwAAAExklEQVR4Xr2Wg7MkSxfEM8/pHuPatu21bdu2bfvZtm2bn83/5UX33J6eu3F3Y2Nf3JcxUZURUxO/yTqnugtPvj5+1qgB1Kzxc15CU0eBJ3MA5SlIH4c9tRhg5S5FRjFMGTAZYsIzChk+CAZQgsxp/UBUJMEqblHxpe5PLGMgFIeoYYUz1AG54w0oYrh8d2nMiBMi92Ev3CTiwrXsdKrRu74zvye3X8r1fIXZUVIBqCLSAhiwZKDijbALEWhFc/uyvLCp0JWc77epgnwyG9IvpfVYWF2KIpDGZwAVlE+sAURtyPPPheIQwfZ5r9BSWwSyk0ssiMLAAjIPogqo9t0c/xV+4oHhMASBFay2TfQ9TmoFxIJ0/c/jQAwkLSFTZq6bzs8LYGzgn5MgKqro7GnOhaqqKDQhkSCZZDdiZHtpMIt32xDvP8g78gBRQdfgOMTEBXKCH6j07Q5ARnBhEkw4BRQ40oS2eJtbOTkAiVemcjqnxiAp/JZckwQ1+yZ5gOszIbFiqw1B8P6iMkTTU6Mw64r8webupwvilRaEMli6lckQm9HZ82xy52QHksarB8j5DQC67kmAjCVLevvShgQQ3UEuQB6ZjpzHWD+U5MZ0J4ugm0uLFvKpWIUfGkdy8Tv8woEc5vojbMoXfOAmMVFEzln7UVcAMCzI4yInLIYFSUXOp+QdMxbdx5FhZwP9Z/hXjOUTHhiKKrLx5Zpd5BAHci+5eS85orL4wYQkOoEkMwpneGFBTgTrrWiKDhuSxUu5QPZZfuUc4g7yBZQd4SMQGDuY1gBkPspqF/IheXgvhzW/6nMgotDU10p/IrkqBzKGV9rIbsBEtg0p5CIAxhZe8vcWYScH56JyNrdFgMzxrAFgnuFUF0K++yJ5V1WKC4EACIQuZpF3Qdt4J/kvQKQXksXzUOhansqJtb9vFv87782VaWQyUEbmw0BwRR/IW2RKFcJ/8LgQiKEAKuawHjjIxkYuLoMacciUWNcVeiFQxSE6el9x1IKYCGS5kAPHr5JjvMBwt7vipyw8kl9Ax3Be3VBuDKEyvl0TAPhLOdu0Uwcnc2L7spKP/72FJ31oyIjtZqkL+WwT/7QMMBMPoyDvQm5kub94NtkD2cCFqPsLV0WADrIKOdM5txU4bfeCQlD0N7bDUtVm/h3+bUwZDiQPck58Cu/kP1sA6fNYEczktNK5hZvIa37IQesBmU9ei2C/fU7+QzaNnkT+LmAHkTb+PgRTTPiHcWgQF8ld9etIjrYh0YnkFD9EYCQmMXD5j7T05aIgoEM40w8cOsexSD939hhyTnHu1yQn1UIAgSeFQzRWnPZvVhdBSxaTrB7ttPCg1dmAocB1SRBsSd+fXFcOyxcUbxeFZPo8kuTzROAtZE3S0csVBhSWIh5f0DaKpJDPC6C2Y3cYgYYCAILy88XWBBvy3fcuxJFrFXFFre5yv1RncKyijwyBSsxh+A8JSVRE1Rrcd7yKiGUNRIdxDSAifV/8rlVR+yO9YFGgN8mPCZB+/pGbzdvIamu+iVT78wp/y3J1ITeWILqEMwDFravf28rNF0pt2IvblNj3rlu4QSoAuW3ZN8g9rb/BXbgpuTzUOYAKlaePw/GT+0b+Wg260WzZfT///xdL4xWenMFdsgAAAABJRU5ErkJggg==");break;
        // The default branch needs a non-null source.file and falls back to the scaleTwo image
        // when the file gives no bitmap.
        default:
          File buttonImageFile = source.file;
          new StringBuilder("skip button image:").append(buttonImageFile.toString());
          if (buttonImageFile.exists()) {
              decodedBitmap = BitmapFactory.decodeFile(buttonImageFile.getAbsolutePath(), new BitmapFactory.Options());
          }
          if (decodedBitmap == null) {
              decodedBitmap = CommonUtils.decodeBase64Bitmap("iVBORw0KGgoAAAANSUhEUgAAAGQAAAAhCAYAAAAvdw6LAAAF7UlEQVR4Ae2aAxArOxSGX41n27Zt27Zt27Zt27Zt+13b9u37O/Nn5p8z293cvdjqzHyzbbJJNvlzkpNtp2paa1vbKpVKqj0KdSZIlUbvQFZITc5ynnWnJ7Q+e39dicIOZYUMSMXtnG/+JBcF+N7L67RgF7CgpidmToCQ/JzNp1hzgHnBnCDvKUqW5eYBc4PiJOxDQb97lMnxuiDoAPbk93ySYmTM9yJnTDFiVs0DPgH9wLdgOelk4IDxuhD4HPQCf4FNJD/281OQy8D+OuCegiwAfga7JCMIZ7IM7kzgCPAQeAd8xOsT4HKwO5hbB4ADOwBUbRRYPawz0vklwSDgbCfJjy0IP7/FOi8EeREq7SHIL2BX6UNiYqwGfgBR9oh2jJ3owLxeYJUIQbIiSH+pd8dJKMjjUu+7YBltv14F0Vk+P/gPqP3DJeUb0BEMBRWKljeCdGFef7Aq0/WetOAEmREcBE4GR+tG6iaKBhPy3ZEOEeRZ8diq9QYHqiggVVeCmAe6QoToAQ4Gs4DpwPRgPrA6uJAUagjSj4JoJ9Pxoywd7NB0+/kZEWSM9O1uMIOsDpkAQX5NSpC0zJaPgbNL/ENKRibBguSDBlhm9wQbvWouMLU+i15VEBFjNK/Ow9dRb7EekrQgM4CfgLPjJMQtkkJQuBskiOwhZV5XBg+Ch8FL4HCmTw+uAy+A+8ESUvcqDCxeBlsxpL4d/M6l9At69bxmtltBVIixpGojwClyf0mW7sQ9pMh9wtlXYLEaXpGXcpkwD2HeEhxAZ3+DZZk3H+gjeRtJuT0k/TPwGwiyv8AKNhiwgoiNN2nPgfml3ML1sofcwAccyet/nL17gRXBNPa1RMiStRbTF2PnnH0D5pB65pSBHgTWlbwdOHBjpfzr4HxwB+gt6V/r84UJIjYGjHd9FQHmoBfuknSUNZ8sW9Z6M9q6xoaPKogM7KKgZOr7i16ny8OcTK/acLCe1L0TGMe8IeAYM4F2BoOl/sN8BREbZ/Iv5/L6Pdg9yYNhWtbPeyhALesP9jZiLgA6gwqF2YZ7hbPOcnrPVvERRLzjW4phQ+nHpI1nYggyHoyRdt4Ea9OT90hMEBVFTt57gKu5THR3M0q8YGUNe+WeAeA/4xmrG4/KTKAgX4FpJUIr8PNJ0s6XGnlplBXiHZp3NcvNzWV010QFCTsv0HOuNS5+sdyzIOghs64ig3mHXeJieQj3CHOwPNiEsjN6eogK0RFsz2LJn9TtW157ClajSzt7wEQmXZneHbwmAzESHKDBQExBpme6lj/GeMg0EYKM50HR2Qtg/rp6dRJycMuTkqQ/L525xwjSWQRZGdwk9w4FG0TsIcNCBPlCBqwkn2/WwQ3bQ1jXGGnrVNPfQj2c1FPyo8yaYIaQe3fjwDo7Q/I0yhoMlmL6Z2ZpWNQ3ylJBeM+czNJJ0EHqP6mGIGOMl3yn7Yi4dXVSnxf8waXhenA82BfszWXhITBINvWeYHGz7naSEHktpi8K/gTOPjHLyhzgDwlt1zWCjJey7/FssiTYDHwoeR3AHFYQ8QZnd4GZ9EVlvb1czEhkMRJEGju4S8A5pJcsT6tJG6uD/mbdLslE6ChLygZGkIrk6ZlojMnbIeCk/qTc08f+WKVLtZatlyWrAM7lg+iM0k53BY+b1yJZff8js3VFphd53YUDOYR1XcD02cH38oZ5raCDIe+5UZ9N0rfU55HPL8rZYmkd+Lr/gcq8SV2Np+BDwOFcujYF84eUy3F5WgYsJh5gzzZL8p6lQJoswrQluGFnAvaQz0CO9+4PDgObg2n1eaRsipPnDpl0Gear+XtIvZr8YOQldIy/4uRrhL3lqL/7yDUPFghZosIEmZ9nmp0TFSTo1ziHpnmWT1lxbN1B5XRgjCDfgOlcflRboT9sRQuyEOhYF/860U4pU7BpHZgdJVz9Ckzj7aHiOTHanYf7zlaa3qqmA7Ozbt766mQyBzhZMBcot//n6+ch6Sn01qIthpmps4D1wSZgZY2gptD/lCF825pmZv4P/lnrtCeNEqgAAAAASUVORK5CYII=");
          }
          break;
      }

      // Scales with the same formula as the constructor. For example, a 200x80 bitmap at a 150 px
      // target gives 150x60.
      return Bitmap.createScaledBitmap(decodedBitmap,
        (int)(CommonUtils.dpToPx(context, bitmapSize) * decodedBitmap.getWidth()
          / Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight())),
        (int)(CommonUtils.dpToPx(context, bitmapSize) * decodedBitmap.getHeight()
          / Math.max(decodedBitmap.getWidth(), decodedBitmap.getHeight())),
        true);
    }

    /**
     * Returns the width set by whichever of the constructor, refreshImage or buildLayoutParams ran
     * last, in pixels and including both 5 dp margins.
     */
    private int getLayoutWidth() {
        return layoutWidth;
    }

    /**
     * Returns the height set by whichever of those ran last, on the same basis as getLayoutWidth.
     */
    private int getLayoutHeight() {
        return layoutHeight;
    }

    /**
     * Ends the view's use of its page and context. After this call, refreshImage, loadScaledBitmap
     * and buildLayoutParams fail when they read the null group, so this must be the last of these
     * methods called.
     */
    private void release() {
        // Clearing the image drops this view's reference to the scaled bitmap. Whether its memory
        // is freed depends on whether anything else still refers to it.
        setImageBitmap(null);
        // Nulling group and context stops this view from keeping the page and the Context
        // reachable after it is released.
        group = null;
        context = null;
    }
}
