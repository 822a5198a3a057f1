/*
 * Stand-in for the ad networks' ad servers and ad players, shared by the network stand-ins in
 * stubs/ (maio, AdColony, AppLovin, Glossom, nend), which can't be had here. A network has an ad
 * only for the zones a test or run stocks for it (and knows which of them reward the user); an ad plays as a plain full-screen dialog for
 * AD_LENGTH_MS of the main looper's clock, and closing it before then (back) skips it. Every
 * callback is posted to the main looper, never made inside the call that starts it.
 */
package ads;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AdServer {
    /** How long every ad plays. */
    public static final long AD_LENGTH_MS = 15000;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<String, List<String>> STOCK = new HashMap<String, List<String>>();
    private static final List<String> REWARDED = new ArrayList<String>();

    private AdServer() {
    }

    /** Gives the network ("maio", "adcolony", "applovin", "gpa", "nend") an ad for each zone. */
    public static synchronized void stock(String network, String... zoneIds) {
        List<String> zones = STOCK.get(network);
        if (zones == null) {
            STOCK.put(network, zones = new ArrayList<String>());
        }
        for (String zoneId : zoneIds) {
            zones.add(zoneId);
        }
    }

    /** Like stock, for zones whose ads reward the user for watching them through. */
    public static synchronized void stockRewarded(String network, String... zoneIds) {
        stock(network, zoneIds);
        for (String zoneId : zoneIds) {
            REWARDED.add(network + "/" + zoneId);
        }
    }

    /** Takes every ad away. */
    public static synchronized void clear() {
        STOCK.clear();
        REWARDED.clear();
    }

    public static synchronized boolean isRewarded(String network, String zoneId) {
        return REWARDED.contains(network + "/" + zoneId);
    }

    public static synchronized boolean hasAd(String network, String zoneId) {
        List<String> zones = STOCK.get(network);
        return zones != null && zoneId != null && zones.contains(zoneId);
    }

    /** The zones the network has ads for. */
    public static synchronized List<String> zones(String network) {
        List<String> zones = STOCK.get(network);
        return zones == null ? new ArrayList<String>() : new ArrayList<String>(zones);
    }

    /** Runs the callback on the main looper, after the current call. */
    public static void post(Runnable callback) {
        MAIN.post(callback);
    }

    /** What a player reports: the ad on screen, then its end, played through or skipped. */
    public interface Playback {
        void onStarted();

        void onFinished(boolean completed);
    }

    /** Plays an ad over the given context. */
    public static void play(final Context context, final String name, final Playback playback) {
        post(new Runnable() {
            @Override
            public void run() {
                final Dialog screen = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                TextView label = new TextView(context);
                label.setText("Ad: " + name);
                label.setTextColor(Color.WHITE);
                label.setGravity(Gravity.CENTER);
                screen.setContentView(label);
                final Runnable end = new Runnable() {
                    @Override
                    public void run() {
                        screen.setOnCancelListener(null);
                        screen.dismiss();
                        playback.onFinished(true);
                    }
                };
                screen.setOnCancelListener(dialog -> {
                    MAIN.removeCallbacks(end);
                    playback.onFinished(false);
                });
                screen.show();
                playback.onStarted();
                MAIN.postDelayed(end, AD_LENGTH_MS);
            }
        });
    }
}
