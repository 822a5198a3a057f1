/*
 * Stand-in for the AdColony SDK's interstitial ad (see AdColony): shown once.
 */
package com.adcolony.sdk;

import ads.AdServer;

public class AdColonyInterstitial {
    private final String zoneId;
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        this.zoneId = zoneId;
        this.listener = listener;
    }

    public String getZoneID() {
        return zoneId;
    }

    /**
     * Always false in this stub; in AdColony, an interstitial expires after a while.
     */
    public boolean isExpired() {
        return false;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        final AdColonyInterstitial ad = this;
        AdServer.play(AdColony.activity, "AdColony " + zoneId, new AdServer.Playback() {
            @Override
            public void onStarted() {
                listener.onOpened(ad);
            }

            @Override
            public void onFinished(boolean completed) {
                if (AdServer.isRewarded(AdColony.NETWORK, zoneId) && AdColony.rewardListener != null) {
                    AdColony.rewardListener.onReward(new AdColonyReward(completed));
                }
                listener.onClosed(ad);
            }
        });
        return true;
    }
}
