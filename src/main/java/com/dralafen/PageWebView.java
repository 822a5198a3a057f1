/*
 * Shows one web page chosen from a PageInfo by the mode, and reports page finish, load errors and
 * clicks to a PageListener. load picks the URL, checks connectivity, and then either reports an
 * error or starts loading. The inner WebViewClient forwards finish and error callbacks and
 * intercepts navigations. A touch-down sets the shared clicked flag, and later navigations count
 * as clicks until the next load resets it.
 */
package com.dralafen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.sdk.util.CommonUtils;

final class PageWebView extends WebView {

    PageListener listener;
    private boolean clicked = false;
    private Context context;
    private PageInfo pageConfig;
    /**
     * Holds a UrlKind constant; load treats anything other than KIND_PRIMARY or KIND_SECONDARY as
     * the fallback, including the 0 that destroy stores.
     */
    private int mode;

    // Selects which URL of the page info gets loaded
    public static final class UrlKind {

        private UrlKind(String name, int ordinal) {
        }

        public static final int KIND_PRIMARY = 1;
        public static final int KIND_SECONDARY = 2;
        public static final int KIND_FALLBACK = 3;

        private static final int[] VALUES = new int[]{KIND_PRIMARY, KIND_SECONDARY, KIND_FALLBACK};

        private static int[] values() {
            return VALUES.clone();
        }
    }

    protected interface PageListener {

        void onPageFinished(String url);

        void onLoadError(String url);

        void onUrlClick(String url);
    }

    public PageWebView(Context context, PageInfo pageInfo, int mode) {
        super(context);
        this.context = context;
        this.pageConfig = pageInfo;
        this.mode = mode;
        super.setWebViewClient(new PageWebViewClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
    }

    private void setListener(PageListener listener) {
        this.listener = listener;
    }

    private void notifyError(String url) {
        if (listener != null) {
            listener.onLoadError(url);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configure() {

        super.setWebViewClient(new PageWebViewClient());
        getSettings().setJavaScriptEnabled(true);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
    }


    public final void load() {
        // For example, mode 2 loads pageConfig.item.url and mode 3 loads pageConfig.thumb.text.
        String path = mode == UrlKind.KIND_PRIMARY ? pageConfig.path : mode == UrlKind.KIND_SECONDARY ? pageConfig.item.url : pageConfig.thumb.text;
        // Offline, the chosen URL is reported through onLoadError and nothing is loaded; clicked
        // keeps its current value.
        if (!CommonUtils.isNetworkAvailable(context)) {
            notifyError(path);
            return;
        }
        clicked = false;
        loadUrl(path);
    }

    @Override
    public final void destroy() {
        stopLoading();
        setWebChromeClient(null);
        setWebViewClient(null);
        removeAllViews();
        destroyDrawingCache();
        super.destroy();
        pageConfig = null;
        listener = null;
        mode = 0;
        context = null;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Action 0 is ACTION_DOWN, so each press on the visible view reports onUrlClick(null) once
        // and arms clicked. The event still goes to the WebView, so scrolling and link taps keep
        // working.
        if (action == 0 && getVisibility() == WebView.VISIBLE) {
            clicked = true;
            if (listener != null) {
                listener.onUrlClick(null);
            }
        }
        return super.onTouchEvent(event);
    }


    class PageWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) {
                listener.onPageFinished(url);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            notifyError(failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Navigations are reported as clicks only after a touch since the last load, so
            // navigations that happen before any touch are not reported.
            if (listener != null && clicked) {
                listener.onUrlClick(url);
            }

            // When rewriteScheme returns a non-empty URL, UrlHandler opens it and loading is
            // stopped. Returning true blocks the navigation even when opening throws; in that case
            // the original url is reported as an error.
            String rewritten = UrlHandler.rewriteScheme(url);
            if (CommonUtils.isNotEmpty(rewritten)) {
                try {
                    UrlHandler.openUrl(context, rewritten);
                    view.stopLoading();
                } catch (Exception e) {
                    notifyError(url);
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }
    }


}
