/*
 * Stand-in for the AdColony ad network's SDK, which can't be had here. An interstitial request is
 * filled when the ad server stand-in (ads.AdServer) stocks the zone for "adcolony" and not filled
 * otherwise; showing the ad plays it and reports open, the reward (for zones stocked as rewarded:
 * success when watched through) and close.
 */
package com.adcolony.sdk;

import android.app.Activity;

import ads.AdServer;

public class AdColony {
    static final String NETWORK = "adcolony";
    static Activity activity;
    static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        // Always returns true and ignores appId and zoneIds; AdColony returns false when
        // configuring fails.
        AdColony.activity = activity;
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean setAppOptions(AdColonyAppOptions options) {
        return options != null;
    }

    public static boolean requestInterstitial(final String zoneId, final AdColonyInterstitialListener listener) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (AdServer.hasAd(NETWORK, zoneId)) {
                    listener.onRequestFilled(new AdColonyInterstitial(zoneId, listener));
                } else {
                    listener.onRequestNotFilled(new AdColonyZone(zoneId));
                }
            }
        });
        return true;
    }
}
