package net.nend.android.internal.ui.views.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.Future;

import net.nend.android.internal.ui.views.LoadListeners;
import net.nend.android.internal.utilities.ExecutorProvider;
import net.nend.android.internal.utilities.Logger;
import net.nend.android.internal.utilities.ResultCode;

/**
 * A WebView that fetches HTML content from a URL and displays it.
 */
public final class AdWebView extends WebView implements ExecutorProvider.Responder {

    private String baseUrl;

    private LoadListeners.Listener callback;

    private Future<String> pendingLoad;

    @SuppressLint("SetJavaScriptEnabled")
    public AdWebView(Context context) {
        super(context);
        // JavaScript is enabled because ad HTML may rely on scripts.
        getSettings().setJavaScriptEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Loads the content in this WebView and notifies the listener of the result.
     *
     * @param content html content to display, or null on failure
     */
    private void loadContent(String content) {
        if (content != null) {
            this.loadDataWithBaseURL(baseUrl, content, "text/html", "UTF-8", null);
            // The listener is optional; with no listener the content still loads.
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onFailure();
            }
        }
    }

    /**
     * Decodes the byte array into a String.
     *
     * @param data a byte array
     * @return a String, or null if the data is null or cannot be decoded
     */
    public final String decodeUtf8(byte[] data) {
        String content = null;
        if (data != null) {
            try {
                content = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                Logger.logError(ResultCode.ERR_FAILED_TO_PARSE, e);
            }
        }
        return content;
    }

    /**
     * Loads a url.
     *
     * @param url      URL to load.
     * @param listener Load result handler
     */
    public final void load(String url, final LoadListeners.Listener listener)
    {
        // getRequestUrl() hands this value to the executor as the fetch address, and loadContent()
        // uses it as the base URL that relative links in the HTML resolve against.
        baseUrl = url;
        this.callback = listener;
        ExecutorProvider.ResponseFactory<String> responseFactory = new ExecutorProvider.ResponseFactory<String>(this);
        // The future is kept only so destroy() can cancel a fetch still in flight.
        pendingLoad = ExecutorProvider.getInstance().submit(responseFactory, new ExecutorProvider.Callback<String>() {
            @Override
            public void onResult(String result, Exception exception) {
                // Both a failed fetch and a null decode arrive here as a null result, so each ends
                // in onFailure; the exception itself is not passed on.
                loadContent(result);
            }
        });
    }

    @Override
    public final void destroy() {
        if (pendingLoad != null) {
            // Passing true interrupts a running fetch, so loadContent is not reached on a WebView
            // that is already destroyed.
            pendingLoad.cancel(true);
        }
        super.destroy();
    }

    @Override
    public final String getRequestUrl() {
        return baseUrl;
    }

    @Override
    public final Object makeResponse(byte[] data) {
        return decodeUtf8(data);
    }

    @Override
    protected final void onDetachedFromWindow() {
        try {
            // An IllegalArgumentException thrown while the WebView detaches is logged and
            // swallowed, so it cannot crash the host app.
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            Logger.log("AndroidSDK internal error" , e);
        }
    }
}
