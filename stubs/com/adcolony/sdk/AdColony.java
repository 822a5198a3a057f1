/*
 * Stand-in for the AdColony ad network's SDK, which can't be had here: an ad service with no ad to
 * serve, so every interstitial request ends not filled.
 */
package com.adcolony.sdk;

public class AdColony {
    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestNotFilled(new AdColonyZone(zoneId));
        return true;
    }
}
