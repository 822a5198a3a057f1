/*
 * Stand-in for the maio ad network's SDK, which can't be had here. init loads an ad for each zone
 * the ad server stand-in (ads.AdServer) stocks for "maio" and reports it showable; show plays it
 * and reports start, open, the finish (play time, skipped, length) and close, then loads the next.
 */
package jp.obvanex.sdk.android;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import ads.AdServer;

public final class MaioAds {
    private static final String NETWORK = "maio";
    private static final List<String> READY = new ArrayList<String>();
    private static Activity activity;
    private static MaioAdsListenerInterface listener;

    private MaioAds() {
    }

    public static void init(Activity activity, String mediaId, MaioAdsListenerInterface listener) {
        MaioAds.activity = activity;
        MaioAds.listener = listener;
        READY.clear();
        for (String zoneId : AdServer.zones(NETWORK)) {
            load(zoneId);
        }
    }

    private static void load(final String zoneId) {
        final MaioAdsListenerInterface target = listener;
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                READY.add(zoneId);
                target.onChangedCanShow(zoneId, true);
            }
        });
    }

    public static boolean canShow(String zoneId) {
        return READY.contains(zoneId);
    }

    public static void show(final String zoneId) {
        if (!READY.remove(zoneId)) {
            return;
        }
        final MaioAdsListenerInterface target = listener;
        AdServer.play(activity, "maio " + zoneId, new AdServer.Playback() {
            private long startedAt;

            @Override
            public void onStarted() {
                startedAt = SystemClock.uptimeMillis();
                target.onStartedAd(zoneId);
                target.onOpenAd(zoneId);
            }

            @Override
            public void onFinished(boolean completed) {
                int duration = (int) (AdServer.AD_LENGTH_MS / 1000);
                int playtime = completed ? duration : (int) ((SystemClock.uptimeMillis() - startedAt) / 1000);
                target.onFinishedAd(playtime, !completed, duration, zoneId);
                target.onClosedAd(zoneId);
                target.onChangedCanShow(zoneId, false);
                load(zoneId);
            }
        });
    }

    /**
     * Ignored in this stub; maio's SDK switches to test ads with it.
     */
    public static void setAdTestMode(boolean testMode) {
    }

    /**
     * A fixed value in this stub; maio's SDK reports its own version.
     */
    public static String getSdkVersion() {
        return "1.0.0";
    }
}
