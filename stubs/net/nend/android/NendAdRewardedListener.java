/*
 * Stand-in for the nend SDK's rewarded-video callbacks (see NendAdVideo).
 */
package net.nend.android;

public interface NendAdRewardedListener extends NendAdVideoListener {
    void onRewarded(NendAdVideo ad, NendAdRewardItem item);
}
