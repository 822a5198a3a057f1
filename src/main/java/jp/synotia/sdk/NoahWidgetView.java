/*
 * Shows a full-screen overlay that loads a background image, a close image, an optional back image
 * and an optional set of launcher buttons from the server, then opens a WebView on the widget URL
 * inside a scaled and rotated card. init stores the settings and starts loadContent on a
 * background executor. The results come back through handlers: launcherHandler starts two image
 * loads per button, and onResult forwards to imageHandler once all of them are counted.
 * imageHandler calls loadImages, which measures the window bars, and layoutHandler then sizes the
 * root, locks the orientation and calls setupWebView. Closing sends a result message after a
 * shrink animation, and reset tears down the shared view and restores the orientation that init
 * saved.
 */
package jp.synotia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.synotia.sdk.net.HttpResponse;
import jp.synotia.sdk.net.ImageLoader;
import jp.synotia.sdk.util.BackgroundTask;
import jp.synotia.sdk.util.BitmapUtils;
import jp.synotia.sdk.util.Logger;
import jp.synotia.sdk.util.TaskExecutor;

/**
 * Implements ImageLoader.ImageCallback so that launcher button images arrive in onResult.
 */
class NoahWidgetView extends LinearLayout implements ImageLoader.ImageCallback
{
    /**
     * Shared by every caller of getInstance() with the same context; the context is static too and
     * set by the constructor, so getInstance with another context makes a new instance.
     */
    private static NoahWidgetView instance;
    private static Context context;
    /**
     * Available area in pixels: the decor view size minus the status and title bars, set in
     * layoutHandler. The launcher button layout compares it against the card size.
     */
    private float widgetWidth = 0;
    private float widgetHeight = 0;
    /**
     * Card size in pixels, a 3:4 box from computeWidgetSize. The background, the WebView, and the
     * close and back frames are all sized from it.
     */
    private float contentWidth = 0;
    private float contentHeight = 0;
    private int titleBarHeight = 0;
    private int statusBarHeight = 0;
    /**
     * Bundle key under which error messages reach errorHandler.
     */
    private static String ERR_MESSAGE_KEY = "err_message";
    private String widgetUrl = null;
    private Bitmap backgroundBitmap = null;
    private Bitmap closeBitmap = null;
    private Bitmap backButtonBitmap = null;
    private String backImageUrl = null;
    private String closeImageUrl = null;
    private String returnImageUrl = null;
    /**
     * Orientation code read from init's bundle and interpreted by layoutWidget: 0 to 3 are quarter
     * turns, 6 follows the current rotation, and any other value, including the -1 default,
     * follows the configuration.
     */
    private int requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    /**
     * Guards loadContent against a second start; reset clears it.
     */
    private boolean loading = false;
    /**
     * Set once a close starts. It turns repeated close animations into no-ops and makes the
     * WebView client refuse further navigation.
     */
    private boolean closing = false;
    private String backgroundColor = "#CC000000";
    /**
     * Set when errorHandler shows the error dialog; pauseWebView does nothing after that.
     */
    private boolean errorShown = false;
    private boolean openAnimationDone = false;
    /**
     * Result built by sendResult and delivered when the close animation ends.
     */
    private Message resultMessage = null;
    private Noah.ResultHandler resultHandler = null;
    /**
     * Set by pauseWebView; the global layout listener resumes the WebView and clears the flag.
     */
    private boolean resumePending = false;
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = null;
    /**
     * Lock mode from the ApiClient. Only 0 lets lockOrientation and restoreOrientation change the
     * activity's orientation.
     */
    private int lockMode = 0;
    private String launcherButtonsJson = null;
    /**
     * Count of launcher image callbacks, successful or not, compared against expectedImageCount in
     * onResult.
     */
    private int loadedImageCount = 0;
    /**
     * Bundle holding the three decoded bitmaps; it is resent to imageHandler once all launcher
     * images are counted.
     */
    private Bundle widgetOpenData = null;
    private ArrayList<LauncherButton> launcherButtons = null;
    /**
     * Two per launcher button, set by launcherHandler; -1 until then.
     */
    private int expectedImageCount = -1;

    /**
     * One launcher entry parsed from the JSON: an id and a link, plus an on image and an off image
     * with their URLs. The image views are filled in by onResult.
     */
    class LauncherButton {
        public String id = null;
        public String linkUrl = null;
        public ImageView onImageView = null;
        public String onImageUrl = null;
        public ImageView offImageView = null;
        public String offImageUrl = null;

        private LauncherButton() {}

        /**
         * Drops each image from its view before releasing the view, so a reset leaves no bitmap
         * attached to a launcher view.
         */
        public void reset(){
            id = null;
            linkUrl = null;
            if( onImageView!=null ) {
                onImageView.setImageDrawable(null);
                onImageView = null;
            }
            onImageUrl = null;
            if( offImageView!=null ) {
                offImageView.setImageDrawable(null);
                offImageView = null;
            }
            offImageUrl = null;
        }

    }

    /**
     * The close and back frames cover the card at full card size, so gravity can pin their images
     * to the card's corners.
     */
    private FrameLayout closeButtonFrame = null;
    private FrameLayout backButtonFrame = null;
    private FrameLayout contentFrame = null;
    private WebView webView = null;
    /**
     * Wrapper centred in rootLayout; both the opening and the closing scale animation run on it.
     */
    private RelativeLayout animatedLayout = null;
    /**
     * Full-area root created by init. layoutWidget rotates it and reads its layout params as the
     * available size.
     */
    private LinearLayout rootLayout = null;

    /**
     * Activity orientation saved by init. -99 means nothing was saved, and then restoreOrientation
     * leaves the activity alone.
     */
    private int savedOrientation = -99;
    /**
     * Set when a launcher button loads a new page. The next finished page clears the WebView
     * history, so back does not return to the previous page.
     */
    private boolean clearHistoryPending = false;
    /**
     * True from the start of a navigation until its page finishes. While it is set, touches on the
     * WebView and on launcher buttons are swallowed.
     */
    private boolean pageLoading = false;
    /**
     * URL from the last onPageStarted; onPageFinished counts a finish only for this URL.
     */
    private String currentUrl = "";
    /**
     * Last action seen by a launcher button's touch listener; a click needs an UP right after a
     * DOWN.
     */
    private int lastTouchAction = MotionEvent.ACTION_DOWN;

    /**
     * Stores the context in the static field so that getInstance can tell when it changes.
     */
    private NoahWidgetView(Context context)
    {
        super(context, null);
        NoahWidgetView.context = context;

    }

    /**
     * Lazily creates the single instance, anew when the context changes.
     */
    public static NoahWidgetView getInstance(Context context)
    {
        // The context is compared by reference. A different one replaces the instance without
        // resetting the old one.
        if( instance==null || NoahWidgetView.context!=context ) {
            instance = new NoahWidgetView(context);
        }
        return instance;
    }

    /**
     * Builds the result message (what 15, the given code, an empty link) that closeWithAnimation
     * sends once its animation ends, so it must run before that animation finishes.
     */
    private void sendResult(int result){
        resultMessage = new Message();
        resultMessage.what = 15;
        Bundle bundle = new Bundle();
        bundle.putInt("result", result);
        bundle.putString("link", "");
        resultMessage.setData(bundle);

        Noah.release();
    }

    /**
     * Fits a 3:4 card into the given area. The shorter side is scaled by 0.6 on tablets or 0.85
     * otherwise, and the other side is 1.333 times that. Example on a phone: 1080 by 1776 gives
     * width 918 and height (int)(918*1.333) = 1223, and 1920 by 1080 gives height 918 and width
     * 1223.
     */
    private void computeWidgetSize(int width, int height) {

        float sizeRatio;
        if(DeviceUtils.isTablet(context)) {
            sizeRatio = 0.6f;
        } else {
            sizeRatio = 0.85f;
        }

        int computedWidth;
        int computedHeight;
        if(width < height) {
            computedWidth = (int) (width * sizeRatio);
            computedHeight = (int) (computedWidth * 1.333F);
        } else {
            computedHeight = (int) (height * sizeRatio);
            computedWidth = (int) (computedHeight * 1.333F);
        }
        contentWidth = computedWidth;
        contentHeight = computedHeight;
    }

    /**
     * Rotates the given layout so the widget appears in the requested orientation, sizes it, then
     * builds the animated wrapper, the content frame with the background image and, when there are
     * any, the launcher buttons. The angle is the counter-rotation of the screen plus the
     * requested quarter turn. When the widget's orientation differs from the device's, width and
     * height swap and margins shift the turned layout back over the screen. It reads rootLayout's
     * layout params, so layoutHandler must set them first.
     */
    private void layoutWidget(final int orientation, final LinearLayout layout) {

        int displayRotation;

        // getPortraitRelativeRotation reports rotation relative to portrait, not relative to the device's natural
        // orientation; the sign is negated here to counter-rotate.
        switch(getPortraitRelativeRotation()) {

            case Surface.ROTATION_90:
                displayRotation = -90;
                break;
            case Surface.ROTATION_180:
                displayRotation = -180;
                break;
            case Surface.ROTATION_270:
                displayRotation = -270;
                break;
            default:
                displayRotation = 0;
                break;
        }

        int deviceOrientation = context.getResources().getConfiguration().orientation;
        ViewGroup.LayoutParams rootLayoutParams = rootLayout.getLayoutParams();
        int displayWidth = rootLayoutParams.width;
        int displayHeight = rootLayoutParams.height;

        int angle = displayRotation;
        boolean needsTranslation = false;
        boolean needsRotation = false;

        // Codes 1 and 3 are landscape turns, so they swap the sides when the device is in
        // portrait; codes 0 and 2 swap them when it is not.
        switch(orientation) {
            case 0:
                layout.setRotation(displayRotation);
                needsRotation = deviceOrientation != Configuration.ORIENTATION_PORTRAIT;
                break;
            case 1:
                angle += 90;
                needsRotation = deviceOrientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            case 2:
                angle += 180;
                needsRotation = deviceOrientation != Configuration.ORIENTATION_PORTRAIT;
                break;
            case 3:
                angle += 270;
                needsRotation = deviceOrientation == Configuration.ORIENTATION_PORTRAIT;
                break;
            case 6:
                // follow the current screen rotation
                layoutWidget(mapRotation(getOrientationMode()), layout);
                return;
            // Any other code keeps the configuration's orientation. Landscape is turned a quarter
            // and swapped, portrait only counter-rotates, and an undefined orientation sizes
            // everything to zero.
            default:
                Configuration config = context.getResources().getConfiguration();
                switch (config.orientation) {
                    case Configuration.ORIENTATION_LANDSCAPE:
                        angle += 90;
                        needsRotation = true;
                        break;
                    case Configuration.ORIENTATION_PORTRAIT:
                        layout.setRotation(displayRotation);
                        break;
                    default:
                        displayWidth = 0;
                        displayHeight = 0;
                        break;
                }
                break;
        }

        // Example: a 1080 by 1920 root with code 1 on a portrait device becomes 1920 by 1080
        // before sizing.
        if(needsRotation) {
            int tmp = displayWidth;
            displayWidth = displayHeight;
            displayHeight = tmp;
        }

        computeWidgetSize(displayWidth, displayHeight);

        // True only after a swap of unequal sides, that is, when the laid-out box is the root
        // turned sideways.
        needsTranslation = displayHeight != rootLayoutParams.height && displayWidth != rootLayoutParams.width;

        if(needsTranslation) {

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layout.getLayoutParams();
            // Half the difference of the sides. For the 1920 by 1080 example this is 540 - 960 =
            // -420, and since the width then equals the root height, both side margins become
            // -420. That centres the wide box over the narrow root before it is turned by 90.
            int translate = displayHeight/2 - displayWidth/2;
            if(displayWidth == rootLayoutParams.height) {
                params.setMargins(translate, 0, translate, 0);
            } else {
                params.setMargins(translate, 0, 0, 0);
            }
        }
        layout.setRotation(angle);

        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = displayWidth;
        layoutParams.height = displayHeight;

        // A new wrapper is created on each call; it is added to rootLayout and emptied again in
        // reset.
        animatedLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams aniParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        aniParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        animatedLayout.setLayoutParams(aniParams);
        rootLayout.addView(animatedLayout);

        if(contentFrame == null) {
            contentFrame = new FrameLayout(context);
        }
        // The content frame spans the whole laid-out area, and its children are centred in it.
        animatedLayout.addView(contentFrame, new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, Gravity.CENTER));

        ImageView bgImage = new ImageView(context);
        bgImage.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The background is scaled to the card size, so the card shows centred in the full area
        // with the tinted root around it.
        bgImage.setImageBitmap(BitmapUtils.resize(backgroundBitmap, contentWidth, contentHeight));

        bgImage.getLayoutParams();

        ViewGroup.LayoutParams bgLayoutParams = bgImage.getLayoutParams();
        contentFrame.addView(bgImage, new FrameLayout.LayoutParams(bgLayoutParams.width, bgLayoutParams.height, Gravity.CENTER));


        // Without a turn, a landscape configuration puts the buttons in a column and a portrait
        // one puts them in a row. When the layout is turned sideways the choice flips, so it
        // follows the widget's own orientation.
        if( launcherButtons!=null && launcherButtons.size()> 0 ){
            Configuration conf = getResources().getConfiguration();

            if( needsTranslation ) {
                if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutLauncherButtonsPortrait();
                } else if(conf.orientation == Configuration.ORIENTATION_PORTRAIT){
                    layoutLauncherButtonsLandscape();
                }
            } else {
                if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    layoutLauncherButtonsLandscape();
                } else if(conf.orientation == Configuration.ORIENTATION_PORTRAIT){
                    layoutLauncherButtonsPortrait();
                }
            }

            // The first button starts selected: its off image, when it loaded, is hidden so its on
            // image shows.
            if( launcherButtons.get(0).offImageView!=null ) {
                launcherButtons.get(0).offImageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Maps an ActivityInfo orientation to layoutWidget's codes: landscape is 1, reverse portrait
     * 2, reverse landscape 3 and everything else 0. The code-6 branch therefore always recurses
     * into a case that returns normally.
     */
    private int mapRotation(int orientationMode) {
        int orientation;
        switch (orientationMode) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                orientation = 1;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                orientation = 2;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                orientation = 3;
                break;
            default:
                orientation = 0;
                break;
        }
        return orientation;
    }

    /**
     * Builds the visible widget: the background tint, the layout via layoutWidget, the opening
     * animation, the WebView with its key, touch and layout listeners, and the close and back
     * buttons. It runs from layoutHandler after rootLayout is sized, and the bitmaps from
     * imageHandler must already be set.
     */
    private void setupWebView()
    {

        try {
            // Only the RGB part of the configured color is used; alpha is forced to 204 (about
            // 80%). A missing, null or unparsable color falls back to black.
            int webBackgroundColor = Color.parseColor(backgroundColor);
            rootLayout.setBackgroundColor(Color.argb(204,
                                            Color.red(webBackgroundColor),
                                            Color.green(webBackgroundColor),
                                            Color.blue(webBackgroundColor)));
        } catch ( IllegalArgumentException | NullPointerException e) {
            rootLayout.setBackgroundColor(Color.argb(204, 0, 0, 0));
        }

        layoutWidget(requestedOrientation, rootLayout);

        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        // Grows the wrapper from half size to full size around its centre over 200 ms.
        ScaleAnimation animation = new ScaleAnimation(0.5f, 1.0f, 0.5f, 1.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f );

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation)
            {
                animatedLayout.setVisibility(View.VISIBLE);
            }

            public void onAnimationRepeat(Animation animation)
            {

            }

            public void onAnimationEnd(Animation animation)
            {
                openAnimationDone = true;
                showWebView();
            }
        });

        animation.setStartOffset(0);
        animation.setDuration(200);
        DecelerateInterpolator interpolator = new DecelerateInterpolator();
        animation.setInterpolator(interpolator);

        // The animation starts before the WebView exists. Its end callback runs on a later frame,
        // by which time webView has been created below.
        animatedLayout.startAnimation(animation);

        webView = new WebView(context);
        webView.setWebViewClient(new NoahWebViewClient());
	    webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(widgetUrl);
        webView.setFocusableInTouchMode(true);
	    webView.requestFocus();
        // Back key, on release: navigate back in the WebView's history, or close the widget when
        // there is none. The release is consumed either way, so the activity does not handle it
        // too.
        webView.setOnKeyListener(new OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    if(webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        close();
                    }

                    return true;
                }

                return false;

            }
        });
        // Touches from any pointer but the first, and all touches while a page loads, are consumed
        // here. The WebView therefore sees only single-finger input between loads.
        webView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getPointerId(event.getActionIndex()) > 0){
                    return true;
                }
                if(pageLoading) {
                    return true;
                }
                return false;
            }
        });

        FrameLayout.LayoutParams webViewLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER);

        // The WebView takes 90% of the card in each direction. For a 918 by 1223 card that is 918
        // - 91 = 827 by 1223 - 122 = 1101.
        webViewLayoutParams.width = ((int) contentWidth) - ((int) (contentWidth * 0.1));
        webViewLayoutParams.height = ((int) contentHeight) - ((int) (contentHeight * 0.1));

        FrameLayout wholeFrame = new FrameLayout(context);

        contentFrame.addView(wholeFrame, webViewLayoutParams);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        wholeFrame.addView(webView, layoutParams);

        // Resumes the WebView on the first layout pass after pauseWebView. reset removes this
        // listener before it destroys the WebView.
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                if(resumePending) {
                    if(webView != null) {
                        webView.onResume();
                        webView.resumeTimers();
                    }
                    resumePending = false;
                }
            }
        };
        webView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        ImageView closeImage = new ImageView(context);
        Bitmap bitmapResize = closeBitmap;
        // 32 dp in pixels; at density 3.0 the close image is 96 by 96.
        int resizedValue = (int) (32 * metrics.density);
        closeImage.setImageBitmap(BitmapUtils.resize(bitmapResize, resizedValue, resizedValue));
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v)
            {
                close();
            }
        });

        if(closeButtonFrame == null) {
            closeButtonFrame = new FrameLayout(context);
        }
        // The frame has the full card size, so the RIGHT gravity below pins the close image to the
        // card's top-right corner.
        FrameLayout.LayoutParams addLayoutParams = new FrameLayout.LayoutParams((int) contentWidth, (int) contentHeight, Gravity.CENTER);
        contentFrame.addView(closeButtonFrame, addLayoutParams);
        FrameLayout.LayoutParams resultLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.RIGHT);

        closeButtonFrame.addView(closeImage, resultLayoutParams);

        // 48 dp in pixels, used for the back image.
        int backButtonSize = (int) (48 * metrics.density);


        if(backButtonFrame== null) {
            backButtonFrame= new FrameLayout(context);
        }
        FrameLayout.LayoutParams addBackLayoutParams = new FrameLayout.LayoutParams((int) contentWidth, (int) contentHeight, Gravity.CENTER);
        contentFrame.addView(backButtonFrame, addBackLayoutParams);
        // Bottom-left corner of the card, for the back image.
        resultLayoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.LEFT | Gravity.BOTTOM);

        // backImage
        if( this.backButtonBitmap!=null ) {
            // The back button exists only when its optional image loaded. It starts hidden, and
            // onPageLoaded shows it once there is history.
            ImageView backImage = new ImageView(context);
            Bitmap backBitmapResize = this.backButtonBitmap;
            backImage.setImageBitmap(BitmapUtils.resize(backBitmapResize, backButtonSize, backButtonSize));
            // Same rule as the back key: go back through history first, close only when there is
            // none.
            backImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        close();
                    }
                }
            });

            backButtonFrame.addView(backImage, resultLayoutParams);
            backButtonFrame.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Shrinks the wrapper to nothing. When the animation ends, it sends the message stored by
     * sendResult and tears the view down with reset. The closing flag turns a second call into a
     * no-op until reset clears it.
     */
    private void closeWithAnimation()
    {
        if(closing) return;
        closing = true;
        ScaleAnimation animation = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        animation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation)
            {
            }

            public void onAnimationRepeat(Animation animation)
            {

            }

            public void onAnimationEnd(Animation animation)
            {
                // reset clears the result handler, so a new one is created when the session has
                // none.
                if(resultHandler == null){
                    resultHandler = new Noah.ResultHandler();
                }

                resultHandler.sendMessage(resultMessage);
                reset();
            }
        });

        animation.setStartOffset(0);
        animation.setDuration(200);
        // Keeps the collapsed state after the animation ends, so the widget does not reappear
        // before reset removes it.
        animation.setFillAfter(true);
        animatedLayout.startAnimation(animation);
    }

    /**
     * Undoes lockOrientation by requesting again the orientation that init saved. This happens
     * only for an activity with a saved value and lock mode 0. Unspecified (-1) is restored as
     * SENSOR, and each listed constant is requested as it is.
     */
    private void restoreOrientation()
    {
        if((context instanceof Activity) && (savedOrientation != -99) && (lockMode == 0)) {
            Activity activity = (Activity) context;
            if(savedOrientation == -1){
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                return;
            }
            switch(savedOrientation) {
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_USER:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_BEHIND:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_NOSENSOR:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                    break;
            }

            // The four newer constants are applied only on API 18 and up; any other saved value
            // ends the method here.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 ) {
                int value = savedOrientation;
                switch(value) {
                    case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                        value =  ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                        value =  ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_FULL_USER:
                        value =  ActivityInfo.SCREEN_ORIENTATION_FULL_USER;
                        break;
                    case ActivityInfo.SCREEN_ORIENTATION_LOCKED:
                        value =  ActivityInfo.SCREEN_ORIENTATION_LOCKED;
                        break;
                    default:
                        return;
                }
                activity.setRequestedOrientation(value);
            }
        }
    }

    /**
     * Keeps navigation inside the widget, tracks the page-loading state and drives the back
     * button's visibility.
     */
    class NoahWebViewClient extends WebViewClient
    {
        private NoahWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Logger.logVerbose(false, "WebView.shouldOverrideUrlLoading:" + url);

            // A load is marked as in progress before anything else. While closing, every
            // navigation is refused. External URLs are opened outside the WebView with the loading
            // flag cleared, since no page will load here.
            pageLoading = true;
            if(closing) return true;

            if(DeviceUtils.isExternalUrl(url)) {

                pageLoading = false;
                if(context instanceof Activity) {
                    DeviceUtils.openUrl(url, (Activity) context);
                } else {
                    DeviceUtils.openUrl(url, context);
                }
                return true;
            }
            return false;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // Only the finish of the URL recorded by onPageStarted counts; a finish for any other
            // URL is ignored.
            if( NoahWidgetView.this.currentUrl.equals(url) ) {
                NoahWidgetView.this.onPageLoaded();
            }
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            pageLoading = true;
            // The back button hides while a launcher navigation is pending, because the history is
            // about to be cleared, or when there is nothing to go back to.
            if( clearHistoryPending || (webView!=null&&!webView.canGoBack()) ){
                backButtonFrame.setVisibility(INVISIBLE);
            }
            currentUrl = url;
        }

    }

    /**
     * Error dialog shown by errorHandler. It is static and public so the fragment manager can
     * recreate it. Its texts come from string resources looked up by name in the host app's
     * package.
     */
    public static class WidgetErrDialogFragment extends DialogFragment
    {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            int errTitleId = getResources().getIdentifier("jp_synotia_sdk_widget_err_title","string", getActivity().getPackageName());
            int errMsgId = getResources().getIdentifier("jp_synotia_sdk_widget_err_message","string", getActivity().getPackageName());
            int okBtnId = getResources().getIdentifier("jp_synotia_sdk_widget_err_ok_button","string", getActivity().getPackageName());

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // OK reports result 901 through a new result handler of its own, since reset has
            // already cleared this view's state.
            builder.setTitle(errTitleId).setMessage(errMsgId).setPositiveButton(okBtnId, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which)
                {
                    Message res = new Message();
                    res.what = 15;
                    Bundle bundle = new Bundle();
                    bundle.putInt("result", 901);
                    bundle.putString("link", "");
                    res.setData(bundle);

                    new Noah.ResultHandler().sendMessage(res);
                }
            });

            return builder.create();
        }
    }

    /**
     * Starts a session. It copies the bundle's settings, saves the activity's orientation for
     * restoreOrientation, reads the lock mode, adds a root that swallows every touch so nothing
     * underneath reacts, and starts loading. It returns null when no context is set and this view
     * otherwise; all drawing waits for the loaded images.
     */
    protected NoahWidgetView init(Bundle bundle)
    {
        if(context == null) {
            return null;
        }
        errorShown = false;

        // A missing orientation leaves -1, which layoutWidget handles in its default branch.
        requestedOrientation = bundle.getInt("orientation", ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // A missing colour is null, which setupWebView turns into black.
        backgroundColor = bundle.getString("background_color");
        widgetUrl = bundle.getString("widget_url");
        backImageUrl = bundle.getString("back_image_url");
        closeImageUrl = bundle.getString("close_image_url");
        returnImageUrl = bundle.getString("return_image_url");
        launcherButtonsJson = bundle.getString("launcher_buttons");

        if(context instanceof Activity) {
            savedOrientation = ((Activity) context).getRequestedOrientation();
        }

        ApiClient api = ApiClient.getInstance(context);
        lockMode = api.getLockMode();
        rootLayout = new LinearLayout(context);
        rootLayout.setOnTouchListener(new OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        addView(rootLayout);
        loadContent();

        return this;
    }

    /**
     * Ends a session. It clears the settings and bitmaps, releases the launcher images, removes
     * the layout listener with the call suited to the API level, stops and destroys the WebView,
     * and empties every container. It then detaches this shared view from its parent and restores
     * the activity orientation. It runs after the close animation and after an error.
     */
    protected void reset()
    {
        widgetUrl = null;
        backgroundBitmap = null;
        closeBitmap = null;
        backButtonBitmap = null;
        backImageUrl = null;
        closeImageUrl = null;
        returnImageUrl = null;
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        loading = false;
        closing = false;
        backgroundColor = "#CC000000";
        openAnimationDone = false;
        widgetOpenData = null;
        loadedImageCount = 0;
        resultMessage = null;
        resultHandler = null;
        contentWidth = 0;
        contentHeight = 0;
        widgetWidth = 0;
        widgetHeight = 0;
        resumePending = false;
        titleBarHeight = 0;
        statusBarHeight = 0;

        if( launcherButtons!=null ){
            for( int i=0; i<launcherButtons.size(); i++ ){
                launcherButtons.get(i).reset();
            }
            launcherButtons = null;
        }

        if(webView != null) {
            if(layoutListener != null) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    // JELLY BEAN未満
                    webView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener); // deprecated
                } else {
                    // JELLY BEAN以上
                    webView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                }
                layoutListener = null;
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
        if(closeButtonFrame != null) {
            closeButtonFrame.removeAllViews();
            closeButtonFrame = null;
        }
        if(backButtonFrame != null) {
            backButtonFrame.removeAllViews();
            backButtonFrame = null;
        }
        if(contentFrame != null) {
            contentFrame.removeAllViews();
            contentFrame = null;
        }
        if(animatedLayout != null) {
            animatedLayout.removeAllViews();
            animatedLayout = null;
        }
        if(rootLayout != null) {
            rootLayout.removeAllViews();
            rootLayout = null;
        }
        // Removes this view from whatever layout holds it; the next init adds new content to it.
        this.removeAllViews();
        ViewGroup parent = (ViewGroup) this.getParent();
        if(parent != null) {
            parent.removeView(this);
        }
        restoreOrientation();
        System.gc();
    }

    /**
     * Fetches the images on the task executor and reports back through handlers. The background
     * and close images are required: an HTTP status other than 200, a body that does not decode,
     * or an IOException sends an error. The back image is optional. The launcher JSON then decides
     * between imageHandler directly and launcherHandler. The loading flag makes a second call a
     * no-op until reset.
     */
    private void loadContent()
    {
        if(loading) return;
        loading = true;
        // Handlers and URLs are copied into finals for the background task, so a reset during the
        // fetch does not change the URLs in use.
        final Handler errorHandler = this.errorHandler;
        final Context ctx = context;
        final String bgUrl = backImageUrl;
        final String cUrl = closeImageUrl;
        final Handler imageHandler = this.imageHandler;
        final String backUrl = returnImageUrl;
        final Handler launcherHandler = this.launcherHandler;

        TaskExecutor.getExecutor().submit(new Runnable() {
            public void run()
            {
                Bundle bundle = new Bundle();
                Message message = new Message();
                HttpResponse response = null;

                ApiClient api = ApiClient.getInstance(ctx);

                try {
                    response = ApiClient.fetchImage(api.getBaseUrl(), bgUrl);
                    if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                        BufferedInputStream bufferedInputStream = new BufferedInputStream(response.getStream());
                        Bitmap bgImage = BitmapFactory.decodeStream(bufferedInputStream);
                        // decodeStream returns null when the body is not an image. The return
                        // still passes through the finally, which closes the response.
                        if(bgImage == null) {
                            bundle.putString(ERR_MESSAGE_KEY, "could not get background image from Noah server.");
                            message.setData(bundle);
                            errorHandler.sendMessage(message);
                            return;
                        }

                        response.close();
                        response = ApiClient.fetchImage(api.getBaseUrl(), cUrl);
                        if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                            bufferedInputStream = new BufferedInputStream(response.getStream());
                            Bitmap closeImage = BitmapFactory.decodeStream(bufferedInputStream);
                            if(closeImage == null) {
                                bundle.putString(ERR_MESSAGE_KEY, "could not get close image from Noah server.");
                                message.setData(bundle);
                                errorHandler.sendMessage(message);
                                return;
                            }
                            Bitmap backImage = null;
                            try {
                                response.close();
                                // A non-200 status or an IOException here leaves backImage null,
                                // and the widget opens without a back button.
                                response = ApiClient.fetchImage(api.getBaseUrl(), backUrl);
                                if(response.getStatusCode() == HttpURLConnection.HTTP_OK) {
                                    bufferedInputStream = new BufferedInputStream(response.getStream());
                                    backImage = BitmapFactory.decodeStream(bufferedInputStream);
                                }
                            }
                            catch (IOException e) {
                                // the back button image is optional
                            }

                            // The bitmaps travel to the main thread as Parcelables in the message
                            // bundle.
                            bundle.putParcelable("backgroundBitMap", bgImage);
                            bundle.putParcelable("closeBitMap", closeImage);
                            bundle.putParcelable("backButtonBitMap", backImage);
                            try {
                                // A list that fails to parse, or an entry missing one of the four
                                // keys, lands in the catch below and opens the widget without
                                // buttons.
                                JSONArray jsonArray = new JSONArray(launcherButtonsJson);
                                // An empty array sends the images straight to imageHandler. The
                                // loop below then adds nothing, and launcherHandler receives an
                                // empty list, which starts no image loads.
                                if( jsonArray.length() <= 0 ) {
                                    message.setData(bundle);
                                    imageHandler.sendMessage(message);
                                }
                                ArrayList<LauncherButton> launcherButtons = new ArrayList<LauncherButton>();
                                // launcherHandler also stores this same bundle when its message
                                // arrives.
                                widgetOpenData = bundle;

                                for ( int i=0;i<jsonArray.length();i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                                    LauncherButton launcherButton = new LauncherButton();
                                    launcherButton.id = jsonObject.getString("id");
                                    launcherButton.onImageUrl = jsonObject.getString("image_on_url");
                                    launcherButton.offImageUrl = jsonObject.getString("image_off_url");
                                    launcherButton.linkUrl = jsonObject.getString("link_url");

                                    launcherButtons.add(launcherButton);
                                }
                                Bundle bundleData = new Bundle();
                                Message msg = new Message();
                                bundleData.putParcelable("widgetOpenData", bundle);
                                bundleData.putSerializable("launcherButtonDataList", launcherButtons);
                                msg.setData(bundleData);
                                launcherHandler.sendMessage(msg);
                            } catch (JSONException | NullPointerException e) {
                                message.setData(bundle);
                                imageHandler.sendMessage(message);
                            }
                        } else {
                            bundle.putString(ERR_MESSAGE_KEY, "HTTP REQUEST FAILED: " + response.getStatusCode());
                            message.setData(bundle);
                            errorHandler.sendMessage(message);
                        }
                    } else {
                        bundle.putString(ERR_MESSAGE_KEY, "HTTP REQUEST FAILED: " + response.getStatusCode());
                        message.setData(bundle);
                        errorHandler.sendMessage(message);
                    }
                } catch (IOException e) {
                    bundle.putString(ERR_MESSAGE_KEY, e.getMessage());
                    message.setData(bundle);
                    errorHandler.sendMessage(message);
                } finally {
                    // Closes the last response; each earlier one is closed before the next fetch.
                    if(response != null) {
                        response.close();
                    }
                }
            }
        });
    }

    /**
     * Receives the three bitmaps, either from loadContent or from onResult once every launcher
     * image is counted, and continues with loadImages. Like the other handlers it is created with
     * the view, so it runs on that thread's looper.
     */
    private Handler imageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            Bundle data = msg.getData();
            backgroundBitmap = (Bitmap) data.get("backgroundBitMap");
            closeBitmap = (Bitmap) data.get("closeBitMap");
            backButtonBitmap = (Bitmap) data.get("backButtonBitMap");
            loadImages();
        }
    };

    /**
     * Computes the area the widget may use, sizes rootLayout to it, pins the activity orientation
     * and then builds the widget. Example: a 1080 by 1920 decor view with a 63-pixel status bar
     * and no title bar gives 1080 by 1857.
     */
    private Handler layoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Bundle data = msg.getData();
            statusBarHeight = data.getInt("statusBarHeight");
            titleBarHeight = data.getInt("titleBarHeight");
            float displayWidth = 0f;
            float displayHeight = 0f;
            // An activity uses its decor view's current size; any other context falls back to the
            // full display metrics.
            if(context instanceof Activity) {
                Activity act = (Activity) context;
                View decorView = act.getWindow().getDecorView();
                displayWidth = decorView.getWidth();
                displayHeight = decorView.getHeight();
            } else {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                displayWidth = metrics.widthPixels;
                displayHeight =  metrics.heightPixels;
            }
            // compute display size
            int screenWidth = (int) displayWidth;
            int screenHeight = (int) displayHeight - statusBarHeight - titleBarHeight;
            widgetWidth = screenWidth;
            widgetHeight = screenHeight;

            LinearLayout.LayoutParams roolParam = new LinearLayout.LayoutParams(screenWidth, screenHeight);
            roolParam.gravity = Gravity.CENTER;
            rootLayout.setLayoutParams(roolParam);

            lockOrientation();
            setupWebView();
        }
    };

    /**
     * Sends result 900 to the result handler, then posts the measurement of the status and title
     * bars to rootLayout's queue. The measured heights go to layoutHandler.
     */
    private void loadImages()
    {
        Message msg = new Message();
        msg.what = 15;
        Bundle bundle = new Bundle();
        bundle.putInt("result", 900);

        msg.setData(bundle);

        if(resultHandler == null) {
            resultHandler = new Noah.ResultHandler();
        }

        resultHandler.sendMessage(msg);

        final Handler handler = this.layoutHandler;

        rootLayout.post(new Runnable() {

            @Override
            public void run() {
                int titleBarHeight = 0;
                int statusBarHeight = 0;
                Rect rect = new Rect();
                if(context instanceof Activity) {
                    Window window = ((Activity) context).getWindow();
                    window.getDecorView().getWindowVisibleDisplayFrame(rect);
                    // The top of the visible frame is taken as the status bar height. The title
                    // bar is the space from there to the content view's top, clamped at 0.
                    statusBarHeight = rect.top;
                    int contentViewTop =
                            window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
                    titleBarHeight = contentViewTop - statusBarHeight;
                    if(titleBarHeight < 0){
                        titleBarHeight = 0;
                    }

                }
                Message msg = new Message();
                Bundle bundleData = new Bundle();
                bundleData.putInt("titleBarHeight", titleBarHeight);
                bundleData.putInt("statusBarHeight", statusBarHeight);
                msg.setData(bundleData);
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * Turns the display rotation into a quarter turn measured from portrait, using the
     * configuration to tell portrait-natural screens from landscape-natural ones. Rotation 0 gives
     * 0 in portrait and 90 in landscape; 90 gives 90 in landscape and 180 in portrait; 180 gives
     * 270 in landscape and 180 in portrait; 270 gives 270 in landscape and 0 in portrait.
     */
    private int getPortraitRelativeRotation(){
        WindowManager windowManager =
                (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int displayRotation = display.getRotation();

        int conf = context.getResources().getConfiguration().orientation;
        switch(displayRotation) {
            case Surface.ROTATION_90:
                if( conf==Configuration.ORIENTATION_LANDSCAPE ){
                    return Surface.ROTATION_90;
                }
                return Surface.ROTATION_180;
            case Surface.ROTATION_180:
                if( conf==Configuration.ORIENTATION_LANDSCAPE ){
                    return Surface.ROTATION_270;
                }
                return Surface.ROTATION_180;
            case Surface.ROTATION_270:
                if( conf==Configuration.ORIENTATION_LANDSCAPE ){
                    return Surface.ROTATION_270;
                }
                break;
            default:
                if( conf==Configuration.ORIENTATION_LANDSCAPE ){
                    return Surface.ROTATION_90;
                }
                break;
        }
        return Surface.ROTATION_0;

    }
    /**
     * Pins an activity, when the lock mode is 0, to the orientation it is in now, so it stays
     * there while the widget is open. restoreOrientation undoes this.
     */
    private void lockOrientation() {
        if(context instanceof Activity) {
            if( lockMode==0 ){
                int orientation = 0;
                int rotation = getPortraitRelativeRotation();
                switch( rotation ){
                    case Surface.ROTATION_90: {
                        orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    }break;
                    case Surface.ROTATION_180:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                        break;
                    case Surface.ROTATION_270:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                        break;
                    case Surface.ROTATION_0:
                    default:
                        orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                        break;
                }
                ((Activity)context).setRequestedOrientation(orientation);
            }
        }
    }

    private void showWebView()
    {
        if(openAnimationDone) {

            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Image callback for launcher buttons. A successful image goes to the first button whose off
     * URL, or failing that whose on URL, matches. An off image also gets the click handling,
     * because it is the view added on top. Every callback, failed or not, counts toward
     * expectedImageCount, and when the count is reached the stored bitmaps go to imageHandler to
     * open the widget. A button whose image failed keeps a null view, and the layout methods skip
     * it.
     */
    @Override
    public void onResult(String imageUrl, Bitmap bitmap, BackgroundTask.TaskError taskError) {
        if( taskError==null ){
            for( int i=0;i<launcherButtons.size(); i++ ){
                if( launcherButtons.get(i).offImageUrl.equals(imageUrl) ){
                    ImageView offImageView = new ImageView(context);
                    offImageView.setImageBitmap(bitmap);
                    final LauncherButton button = launcherButtons.get(i);
                    final Context ctx = context;
                    offImageView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // No clicks while a page is loading, and none from a second finger.
                            if(pageLoading) {
                                return true;
                            }
                            int currentAction = event.getActionMasked();
                            if(event.getPointerId(event.getActionIndex()) > 0){
                                return true;
                            }
                            // Moves and extra-finger downs are consumed without changing
                            // lastTouchAction. For other actions a click is an UP right after a
                            // DOWN. Example: DOWN records DOWN, MOVE is skipped, and UP then
                            // fires; a DOWN followed by CANCEL records CANCEL, so nothing fires.
                            if(currentAction != MotionEvent.ACTION_POINTER_DOWN
                                    && currentAction != MotionEvent.ACTION_MOVE) {
                                if( currentAction==MotionEvent.ACTION_UP && lastTouchAction==MotionEvent.ACTION_DOWN) {
                                    lastTouchAction = currentAction;
                                    pageLoading = true;
                                    if( webView!=null ){
                                        // The new page loads with clearHistoryPending set, so
                                        // onPageLoaded drops the old history and the back button
                                        // stays hidden.
                                        webView.loadUrl(button.linkUrl);
                                        clearHistoryPending = true;
                                    }
                                    // Shows the tapped button as selected (on image) and every
                                    // other button as unselected. Hiding the off view also stops
                                    // that view from taking further taps until another button is
                                    // chosen.
                                    for( int i=0; i<launcherButtons.size(); i++ ){
                                        LauncherButton currentButton = launcherButtons.get(i);
                                        if( currentButton.id.equals(button.id) ){
                                            if( currentButton.offImageView!=null ){
                                                currentButton.offImageView.setVisibility(View.INVISIBLE);
                                            }
                                            if( currentButton.onImageView!=null ){
                                                currentButton.onImageView.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            if( currentButton.offImageView!=null ){
                                                currentButton.offImageView.setVisibility(View.VISIBLE);
                                            }
                                            if( currentButton.onImageView!=null ){
                                                currentButton.onImageView.setVisibility(View.INVISIBLE);
                                            }
                                        }
                                    }
                                    // Reports the click in the background. Failures are ignored,
                                    // so the click works without the report.
                                    TaskExecutor.getExecutor().submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            ApiClient apiClient = ApiClient.getInstance(ctx);
                                            try {
                                                apiClient.sendLauncherClick(button.id);
                                            } catch (IOException e) {
                                                // ignore
                                            } catch (NoSuchAlgorithmException e) {
                                                // ignore
                                            } catch (InvalidKeyException e) {
                                                // ignore
                                            }
                                        }
                                    });
                                    // Returns false for the UP that fires a click; every other
                                    // event that reaches the listener returns true.
                                    return false;
                                }
                                lastTouchAction = currentAction;
                            }
                            return true;
                        }
                    });
                    launcherButtons.get(i).offImageView = offImageView;
                    break;
                } else if( launcherButtons.get(i).onImageUrl.equals(imageUrl) ){
                    ImageView onImageView = new ImageView(context);
                    onImageView.setImageBitmap(bitmap);
                    launcherButtons.get(i).onImageView = onImageView;
                    break;
                }
            }
        }
        loadedImageCount++;
        // Example: three buttons give 6 expected callbacks, and the sixth, whatever its outcome,
        // opens the widget.
        if( loadedImageCount>=expectedImageCount ){
            Message message = new Message();
            message.setData(widgetOpenData);
            imageHandler.sendMessage(message);
        }
    }

    /**
     * Places launcher buttons as a column on the card's left edge, aligned to its top. Button
     * width is 81% of a fifth of the card height and the height is a fifth of it. If the width
     * exceeds the free space beside the card, the width shrinks to that space and the height
     * becomes 1.24 times it. Only buttons with both images are placed, stacked without gaps.
     * Example: a 1223 by 918 card in a 1920-wide area gives width 148, gap 348, height 183, and a
     * first offset of (-685, -367).
     */
    private void layoutLauncherButtonsLandscape(){
        // images are pre-loaded
        if( launcherButtons==null || launcherButtons.size()<=0 ) return;
        int layoutShift = (int)((double)(contentHeight/5f)*0.81);

        float sabunFloat;
        // With a portrait configuration the layout is turned sideways, so the space beside the
        // card runs along the screen height.
        if( context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
            sabunFloat = (float)(layoutShift-(int)((widgetHeight-contentWidth)/2f));
            Logger.debug("sabun = "+sabunFloat);
        } else {
            sabunFloat = (float)(layoutShift-(int)((widgetWidth-contentWidth)/2f));
        }
        int buttonHeight = 0;
        if( sabunFloat>0 ){
            layoutShift = (int)(layoutShift-sabunFloat);
            buttonHeight = (int)((double)layoutShift*1.24);
        } else {
            buttonHeight = (int)(contentHeight/5f);
        }

        int baseMarginHeight = (-(int)contentHeight+buttonHeight)/2;
        // Moves each button's centre left by half the card plus half a button, so its right edge
        // meets the card's left edge.
        int baseMarginWidth = -((int)contentWidth+layoutShift)/2;

        int valueWithoutNull = 0;
        for( int i=0; i<launcherButtons.size(); i++ ){
            LauncherButton button = launcherButtons.get(i);
            if( button.offImageView!=null && button.onImageView!=null ) {
                // deal with image
                Bitmap onBitMap = ((BitmapDrawable)button.onImageView.getDrawable()).getBitmap();
                button.onImageView.setImageBitmap(BitmapUtils.resize(onBitMap, layoutShift, buttonHeight));
                contentFrame.addView(button.onImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                button.onImageView.setTranslationX((float) baseMarginWidth);
                // Each placed button sits one button height below the previous one.
                button.onImageView.setTranslationY((float)(baseMarginHeight+buttonHeight*valueWithoutNull));

                Bitmap offBitMap = ((BitmapDrawable)button.offImageView.getDrawable()).getBitmap();
                button.offImageView.setImageBitmap(BitmapUtils.resize(offBitMap, layoutShift, buttonHeight));
                contentFrame.addView(button.offImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                button.offImageView.setTranslationX((float)baseMarginWidth);
                button.offImageView.setTranslationY((float)(baseMarginHeight+buttonHeight*valueWithoutNull));

                valueWithoutNull = valueWithoutNull + 1;
            }
        }
    }

    /**
     * Places launcher buttons as a row under the card, starting at its left edge. Button height is
     * 81% of a fifth of the card width and the width is a fifth of it, so five buttons span the
     * card. If the height exceeds the free space below the card, the height shrinks to that space
     * and the width becomes 1.24 times it. Example: a 918 by 1223 card in a 1776-high area gives
     * height 148, gap 276, width 183, and a first centre at (-367, 685), then one every 183 to the
     * right.
     */
    private void layoutLauncherButtonsPortrait(){
        if( launcherButtons==null || launcherButtons.size()<=0 ) return;
        int layoutShift = (int)((double)(contentWidth/5f)*0.81);

        float displayLength = 0.0f;
        float contentLength = 0.0f;
        if( context.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT ){
            displayLength = widgetHeight;
            contentLength = contentHeight;
        } else {
            displayLength = widgetWidth;
            contentLength = contentWidth;
        }
        // Example of shrinking: in a 1300-high area the gap is 38 and the overflow 110, so the
        // height becomes 38 and the width (int)(38*1.24) = 47.
        float sabunFloat = (float)(layoutShift-(int)((displayLength-contentLength)/2));
        int buttonWidth = 0;
        if( sabunFloat>0 ){
            layoutShift = (int)(layoutShift-sabunFloat);
            buttonWidth = (int)((double)layoutShift*1.24);
        } else {
            buttonWidth = (int)(contentWidth/5f);
        }

        // Half the card plus half a button, so the buttons' top edge meets the card's bottom edge.
        int baseMarginHeight = ((int)contentHeight+layoutShift)/2;
        int baseMarginWidth = -(int)(contentWidth-buttonWidth)/2;

        int valueWithoutNull = 0;
        for( int i=0; i<launcherButtons.size(); i++ ){
            LauncherButton button = launcherButtons.get(i);
            if( button.offImageView!=null && button.onImageView!=null ) {
                // deal with image
                Bitmap onBitMap = ((BitmapDrawable)button.onImageView.getDrawable()).getBitmap();
                button.onImageView.setImageBitmap(BitmapUtils.resize(onBitMap, (float)buttonWidth,(float)layoutShift));
                contentFrame.addView(button.onImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                button.onImageView.setTranslationX((float)(baseMarginWidth+buttonWidth*valueWithoutNull));
                button.onImageView.setTranslationY((float)baseMarginHeight);

                Bitmap offBitMap = ((BitmapDrawable)button.offImageView.getDrawable()).getBitmap();
                button.offImageView.setImageBitmap(BitmapUtils.resize(offBitMap, (float)buttonWidth,(float)layoutShift));
                contentFrame.addView(button.offImageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                button.offImageView.setTranslationX((float)(baseMarginWidth+buttonWidth*valueWithoutNull));
                button.offImageView.setTranslationY((float)baseMarginHeight);

                valueWithoutNull = valueWithoutNull + 1;
            }
        }
    }

    /**
     * Same mapping as lockOrientation, from getPortraitRelativeRotation to an ActivityInfo
     * constant, without applying it.
     */
    private int getOrientationMode()
    {
        int orientation = 0;
        int rotation = getPortraitRelativeRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                break;
            case Surface.ROTATION_180:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Surface.ROTATION_270:
                orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            case Surface.ROTATION_0:
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        }
        return orientation;
    }

    /**
     * Handles every loading error on the main thread. Only with an activity does it log, show the
     * error dialog and reset. With any other context the message is dropped and the view stays as
     * it is.
     */
    private Handler errorHandler = new Handler() {

        @Override
        public void handleMessage(Message msg)
        {
            if(!(context instanceof Activity)) {
                return;
            }

            errorShown = true;

            Bundle data = msg.getData();
            String errorMessage = data.getString(ERR_MESSAGE_KEY);

            Logger.error(errorMessage);

            DialogFragment fragment = new WidgetErrDialogFragment();
            fragment.show(((Activity) context).getFragmentManager(), "");
            reset();
        }
    };

    /**
     * Stores the parsed buttons and starts two image loads per button. The results arrive in
     * onResult on the shared instance, which is this view while the context is unchanged.
     */
    private Handler launcherHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            widgetOpenData = (Bundle)msg.getData().getParcelable("widgetOpenData");
            launcherButtons = (ArrayList<LauncherButton>) msg.getData().getSerializable("launcherButtonDataList");
            if( launcherButtons!=null ) {
                expectedImageCount = launcherButtons.size()*2;
                for( int i=0; i<launcherButtons.size(); i++ ) {
                    // loaded asynchronously, results arrive in onResult
                    ImageLoader.getInstance().load(launcherButtons.get(i).onImageUrl, NoahWidgetView.getInstance(context));
                    ImageLoader.getInstance().load(launcherButtons.get(i).offImageUrl, NoahWidgetView.getInstance(context));
                }
            }
        }
    };

    /**
     * Stores result 903 for delivery after the close animation, then starts that animation. The
     * close image and the back key with no history both lead here.
     */
    private void close()
    {
        sendResult(903);

        closeWithAnimation();
    }

    /**
     * After a launcher navigation the history is cleared, so the new page becomes the start.
     * Otherwise the back button appears once there is history. Either way the page counts as
     * loaded, and touches go through again.
     */
    private void onPageLoaded()
    {
        if( clearHistoryPending && webView!=null ){
            webView.clearHistory();
            clearHistoryPending = false;
        } else if( webView.canGoBack() ){
            backButtonFrame.setVisibility(VISIBLE);
        }

        pageLoading = false;
    }

    /**
     * Pauses the WebView, except after an error, and marks it for resuming on the next layout pass
     * via the global layout listener.
     */
    protected void pauseWebView(){

        if( !errorShown && webView!=null ) {
            resumePending = true;
            webView.onPause();
        }
    }
}
