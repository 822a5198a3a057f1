/*
 * Stand-in for the nend ad network's SDK, which can't be had here: a video ad of the spot
 * "spotId.apiKey". loadAd answers later, so a listener set after it still hears the result: loaded
 * when the ad server stand-in (ads.AdServer) stocks the spot for "nend", failed with no ad (204)
 * otherwise. showAd plays a loaded ad and reports shown, then closed.
 */
package net.nend.android;

import android.app.Activity;

import ads.AdServer;

public abstract class NendAdVideo {
    static final int NO_AD = 204;
    private final String spot;
    private boolean loaded;

    NendAdVideo(int spotId, String apiKey) {
        spot = spotId + "." + apiKey;
    }

    abstract NendAdVideoListener listener();

    public void loadAd() {
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                loaded = AdServer.hasAd("nend", spot);
                NendAdVideoListener listener = listener();
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onLoaded(NendAdVideo.this);
                } else {
                    listener.onFailedToLoad(NendAdVideo.this, NO_AD);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void showAd(Activity activity) {
        if (!loaded) {
            return;
        }
        loaded = false;
        final NendAdVideoListener listener = listener();
        AdServer.play(activity, "nend " + spot, new AdServer.Playback() {
            @Override
            public void onStarted() {
                listener.onShown(NendAdVideo.this);
            }

            @Override
            public void onFinished(boolean completed) {
                finished(completed);
                listener.onClosed(NendAdVideo.this);
            }
        });
    }

    /** What a play that ended tells besides the close. */
    void finished(boolean completed) {
    }
}
