/*
 * Stand-in for the AppLovin SDK's ad service (see AppLovinSdk).
 */
package com.applovin.sdk;

import ads.AdServer;

public class AppLovinAdService {
    public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
        load(zoneId, listener);
    }

    /** Answers the listener later with the zone's ad, or no fill. */
    public static void load(final String zoneId, final AppLovinAdLoadListener listener) {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                if (AdServer.hasAd(AppLovinSdk.NETWORK, zoneId)) {
                    listener.adReceived(new AppLovinAd(zoneId));
                } else {
                    listener.failedToReceiveAd(AppLovinSdk.NO_FILL);
                }
            }
        });
    }
}
