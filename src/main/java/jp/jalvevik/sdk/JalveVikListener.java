/*
 * Callbacks an app receives for zone availability, open and close events, reward outcomes and
 * connection failures.
 */
package jp.jalvevik.sdk;

public interface JalveVikListener {
    void onVideoAdsAvailabilityChange(String zoneId, boolean isAvailable);

    void onVideoAdsOpen(String zoneId);

    void onVideoAdsClose(String zoneId);

    void onVideoAdsReward(boolean isSuccess);

    void onConnectFailed(ConnectError error);
}
