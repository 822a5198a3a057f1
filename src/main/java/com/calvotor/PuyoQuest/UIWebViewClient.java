package com.calvotor.PuyoQuest;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

class UIWebViewClient extends WebViewClient {
    final UIWebView owner;

    UIWebViewClient(UIWebView owner) {
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view,
            String url) {
        super.onPageFinished(view,
                url);
        // After an error the overlay and spinner stay up; the flag is cleared either way so the
        // next load starts fresh.
        if (owner.hasError == false) {
            owner.overlay.setVisibility(View.INVISIBLE);
            owner.progressBar.setVisibility(View.INVISIBLE);
        }
        owner.hasError = false;
    }

    @Override
    public void onPageStarted(WebView view,
            String url,
            Bitmap favicon) {
        super.onPageStarted(view,
                url,
                favicon);
        AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) owner.container.getLayoutParams();
        // The spinner is a square a fifth of the container's width, centred: width 600 and height
        // 800 give 120 px at (240, 340).
        int progressSize = (int) (lp.width * 0.2f);
        AbsoluteLayout.LayoutParams p = new AbsoluteLayout.LayoutParams(progressSize,
                progressSize,
                lp.width / 2 - progressSize / 2,
                lp.height / 2 - progressSize / 2);
        owner.progressBar.setLayoutParams(p);
        owner.overlay.setVisibility(View.VISIBLE);
        owner.progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onReceivedError(WebView view,
            int errorCode,
            String description,
            String failingUrl) {
        if (true)
            DebugLog.logDebug("UIWebView WebViewClient.onReceivedError(" + description + ")");
        owner.hasError = true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view,
            String url) {
        WebLink link = owner.webLink;
        return link.handleNativeUrl(url);
    }
}
