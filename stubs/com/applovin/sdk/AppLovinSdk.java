/*
 * Stand-in for the AppLovin ad network's SDK, which can't be had here. An ad loads for a zone when
 * the ad server stand-in (ads.AdServer) stocks it for "applovin" and fails with no fill (204)
 * otherwise. A rewarded ad plays and reports displayed, the reward (verified when watched through,
 * rejected when skipped) and hidden; an interstitial reports displayed and hidden.
 */
package com.applovin.sdk;

public class AppLovinSdk {
    public static final String VERSION = "7.0.0";
    static final String NETWORK = "applovin";
    public static final int NO_FILL = 204;

    private final AppLovinAdService adService = new AppLovinAdService();

    public AppLovinAdService getAdService() {
        return adService;
    }
}
