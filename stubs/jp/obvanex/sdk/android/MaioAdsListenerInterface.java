/*
 * Stand-in for the maio ad network SDK's listener (see MaioAds).
 */
package jp.obvanex.sdk.android;

public interface MaioAdsListenerInterface {
    void onChangedCanShow(String zoneId, boolean canShow);

    void onStartedAd(String zoneId);

    void onOpenAd(String zoneId);

    void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

    void onClosedAd(String zoneId);
}
