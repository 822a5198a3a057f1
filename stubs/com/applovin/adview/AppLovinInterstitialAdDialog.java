/*
 * Stand-in for the AppLovin SDK's interstitial player (see com.applovin.sdk.AppLovinSdk).
 */
package com.applovin.adview;

import android.content.Context;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;

import ads.AdServer;

public class AppLovinInterstitialAdDialog {
    private final Context context;
    private AppLovinAdDisplayListener displayListener;

    AppLovinInterstitialAdDialog(Context context) {
        this.context = context;
    }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) {
        displayListener = listener;
    }

    public void showAndRender(final AppLovinAd ad) {
        final AppLovinAdDisplayListener listener = displayListener;
        if (ad == null) {
            return;
        }
        AdServer.play(context, "AppLovin " + ad.getZoneId(), new AdServer.Playback() {
            @Override
            public void onStarted() {
                listener.adDisplayed(ad);
            }

            @Override
            public void onFinished(boolean completed) {
                listener.adHidden(ad);
            }
        });
    }
}
