/*
 * Shows a web page in a panel built from an absolute-layout container holding a WebView, a white
 * overlay and a progress spinner that cover it while pages load, and an image back button. Native
 * code places the panel with SetRect and SetBackButtonRect, then opens and closes it with Show,
 * Hide and DeleteView; those three post to the UI thread and run a 300 ms scale animation about
 * the container's centre. UIWebViewClient and the back-button listeners share this object's
 * package-level fields: hasError, overlay and progressBar for loading state, and the bitmaps,
 * destroyed and callbackId for the button.
 */
package com.calvotor.PuyoQuest;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;

@SuppressLint("SetJavaScriptEnabled")
public class UIWebView {
    private static final String logTag = "SMAP_UI";
    /**
     * Length of the show, hide and delete scale animations.
     */
    private final static int animDurationMs = 300;
    /**
     * Hide and delete shrink the container from hideScaleMax to hideScaleMin, that is from full
     * size to a tenth.
     */
    private final static float hideScaleMin = 0.1f;
    private final static float hideScaleMax = 1.0f;
    private final static float showScaleMin = 0.1f;
    private final static float showScaleMax = 1.0f;
    private final static float fullScale = 1.0f;
    private final static float backScaleMin = 0.1f;
    private final static float backScaleMax = 1.0f;
    private final static float pressScaleMin = 0.1f;
    private final static float pressScaleMax = 0.2f;
    private UIActivity activity;
    AbsoluteLayout container;
    private NoTouchWebView webView;
    View overlay;
    ProgressBar progressBar;
    /**
     * Set by UIWebViewClient when a load fails; while set, onPageFinished leaves the overlay and
     * spinner showing.
     */
    boolean hasError = false;
    WebLink webLink = new WebLink();
    private ImageButton backButton;
    Bitmap normalBitmap;
    Bitmap pressedBitmap;
    /**
     * Set by DeleteView so the back-button click stops notifying native code once teardown begins.
     */
    boolean destroyed = false;
    int callbackId;

    /**
     * Opens url in whatever app handles ACTION_VIEW; a failure such as no matching app is caught
     * and not rethrown.
     */
    public static void OpenURL(Activity activity,
            String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public UIWebView(Context context,
            int callbackId) {
        activity = (UIActivity) context;

        this.callbackId = callbackId;
        destroyed = false;
        container = new AbsoluteLayout(context);
        webView = new NoTouchWebView(context);
        overlay = new View(context);
        backButton = new ImageButton(context);
        progressBar = new ProgressBar(activity,
                null,
                android.R.attr.progressBarStyleLarge);
        overlay.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        activity.AddView(container);
        // Children are drawn in the order added, so the overlay covers the page and the back
        // button and spinner sit above it.
        container.addView(webView);
        container.addView(overlay);
        container.addView(backButton);
        container.addView(progressBar);
        overlay.setBackgroundColor(Color.WHITE);
        // Loads both back-button images from assets; on an IOException the bitmaps can stay null,
        // and the finally block closes any stream left open.
        InputStream is = null;
        try {
            is = activity.getResources()
                    .getAssets()
                    .open("asset/native/web_back_normal.png");
            normalBitmap = BitmapFactory.decodeStream(is);
            is.close();
            is = activity.getResources()
                    .getAssets()
                    .open("asset/native/web_back_on.png");
            pressedBitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                }
            }
        }
        // コンテナへのタッチは消費する
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view,
                    MotionEvent event) {
                // Consuming every touch on the container keeps it from reaching views behind the
                // panel.
                return true;
            }
        });
        // setupBackButton runs after the bitmaps load because it shows normalBitmap at once.
        setupWebView();
        setupBackButton();
    }

    final native void webview_callback_backButton_onClick(int id);

    /**
     * Gives no-op callbacks so the anonymous listeners below override only the one they need.
     */
    public class EmptyAnimationListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    public void DeleteView() {
        // Set before posting so a back-button click arriving during the animation no longer
        // reaches native code.
        destroyed = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationSet as = new AnimationSet(true);
                webView.stopLoading();
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                // Pivots at the container's centre in its own pixels, e.g. width 600 and height
                // 800 give (300, 400); the cast needs the layout params that SetRect sets.
                ScaleAnimation hideAnim = new ScaleAnimation(hideScaleMax,
                        hideScaleMin,
                        hideScaleMax,
                        hideScaleMin,
                        Animation.ABSOLUTE,
                        lp.width / 2,
                        Animation.ABSOLUTE,
                        lp.height / 2);
                hideAnim.setAnimationListener(new EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // After the shrink ends the animation is cleared, the WebView detached and
                        // destroyed, then the container removed from the activity.
                        container.clearAnimation();
                        container.removeView(webView);
                        webView.destroy();
                        activity.RemoveView(container);
                    }
                });
                as.addAnimation(hideAnim);
                as.setDuration(animDurationMs);
                container.startAnimation(as);
            }
        });
    }

    public void Hide() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationSet as = new AnimationSet(true);
                AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                ScaleAnimation hideAnim = new ScaleAnimation(hideScaleMax,
                        hideScaleMin,
                        hideScaleMax,
                        hideScaleMin,
                        Animation.ABSOLUTE,
                        lp.width / 2,
                        Animation.ABSOLUTE,
                        lp.height / 2);
                hideAnim.setAnimationListener(new EmptyAnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Only visibility changes after the shrink, so the views remain for the
                        // next Show.
                        container.setVisibility(View.INVISIBLE);
                    }
                });
                as.addAnimation(hideAnim);
                as.setDuration(animDurationMs);
                container.startAnimation(as);
            }
        });
    }

    public void SetBackButtonRect(final int x,
            final int y,
            final int width,
            final int height) {
        if (true)
            DebugLog.logDebug("UIWebView.SetBackButtonRect( x:" + x + " y:" + y + " w:" + width + " h:" + height + ")[CallThread]");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(width,
                        height,
                        x,
                        y);
                // The back button's position is relative to the container.
                backButton.setLayoutParams(p);
            }
        });
    }

    public void SetRect(final int x,
            final int y,
            final int width,
            final int height) {
        if (true)
            DebugLog.logDebug("UIWebView.SetRect( x:" + x + " y:" + y + " w:" + width + " h:" + height + ")[CallThread]");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                container.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
                        height,
                        x,
                        y));
                // The overlay is sized to the container and placed at its origin, so it covers the
                // whole page.
                overlay.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
                        height,
                        0,
                        0));
            }
        });
    }

    public void Show(final String url) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading starts before the grow animation, so the page can load while the panel
                // grows from a tenth to full size.
                webView.loadUrl(url);
                container.setVisibility(View.VISIBLE);
                container.setBackgroundColor(Color.WHITE);
                final AnimationSet anim = new AnimationSet(true);
                final AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) container.getLayoutParams();
                ScaleAnimation showAnim = new ScaleAnimation(showScaleMin,
                        showScaleMax,
                        showScaleMin,
                        showScaleMax,
                        Animation.ABSOLUTE,
                        lp.width / 2,
                        Animation.ABSOLUTE,
                        lp.height / 2);
                showAnim.setAnimationListener(new EmptyAnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                anim.addAnimation(showAnim);
                anim.setDuration(animDurationMs);
                container.startAnimation(anim);
            }
        });
    }

    private boolean isWebViewVisible() {
        return webView.getVisibility() == View.VISIBLE;
    }

    private void setupWebView() {
        webView.getSettings()
                .setJavaScriptEnabled(true);
        webView.setVerticalScrollbarOverlay(true);
        webView.setWebViewClient(new UIWebViewClient(this));
    }

    private void setupBackButton() {
        backButton.setBackgroundColor(Color.TRANSPARENT);
        backButton.setImageBitmap(normalBitmap);
        backButton.setPadding(0,
                0,
                0,
                0);
        // FIT_XY stretches the bitmap to the rect set by SetBackButtonRect; the touch listener
        // swaps images and the click listener notifies native code.
        backButton.setScaleType(ImageView.ScaleType.FIT_XY);
        backButton.setOnTouchListener(new BackButtonTouchListener(this));
        backButton.setOnClickListener(new BackButtonClickListener(this));
    }
}
