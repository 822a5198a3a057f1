/*
 * Stand-in for the nend SDK's rewarded video (see NendAdVideo): a play watched through rewards.
 */
package net.nend.android;

import android.content.Context;

public class NendAdRewardedVideo extends NendAdVideo {
    private NendAdRewardedListener listener;

    public NendAdRewardedVideo(Context context, int spotId, String apiKey) {
        super(spotId, apiKey);
    }

    public void setAdListener(NendAdRewardedListener listener) {
        this.listener = listener;
    }

    @Override
    NendAdVideoListener listener() {
        return listener;
    }

    @Override
    void finished(boolean completed) {
        if (completed) {
            listener.onRewarded(this, new NendAdRewardItem());
        }
    }
}
