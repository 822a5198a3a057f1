/*
 * Stand-in for the nend SDK's interstitial video (see NendAdVideo).
 */
package net.nend.android;

import android.content.Context;

public class NendAdInterstitialVideo extends NendAdVideo {
    private NendAdVideoListener listener;

    public NendAdInterstitialVideo(Context context, int spotId, String apiKey) {
        super(spotId, apiKey);
    }

    public void setAdListener(NendAdVideoListener listener) {
        this.listener = listener;
    }

    @Override
    NendAdVideoListener listener() {
        return listener;
    }
}
