/*
 * Stand-in for the Glossom (VeltaNex) ad network's SDK, which can't be had here. configure starts a
 * new session (its listeners are added after it) and loads an ad for each of its zones that the ad
 * server stand-in (ads.AdServer) stocks for "gpa", telling the availability listeners; a shown
 * video reports start and close, a rewarded one then the reward (success when watched through);
 * the zone is unavailable until its next ad loads.
 */
package com.veltanex.sdk;

import android.app.Activity;

import com.veltanex.listener.VeltaNexAdAvailabilityListener;
import com.veltanex.listener.VeltaNexAdListener;
import com.veltanex.listener.VeltaNexAdRewardListener;

import java.util.ArrayList;
import java.util.List;

import ads.AdServer;

public final class VeltaNex {
    private static final String NETWORK = "gpa";
    private static final List<String> READY = new ArrayList<String>();
    private static final List<VeltaNexAdAvailabilityListener> AVAILABILITY = new ArrayList<VeltaNexAdAvailabilityListener>();
    private static Activity activity;
    private static VeltaNexAdRewardListener rewardListener;

    private VeltaNex() {
    }

    public static void configure(Activity activity, String appId, String clientId, String[] zoneIds) {
        VeltaNex.activity = activity;
        READY.clear();
        AVAILABILITY.clear();
        for (String zoneId : zoneIds) {
            load(zoneId);
        }
    }

    private static void load(final String zoneId) {
        if (!AdServer.hasAd(NETWORK, zoneId)) {
            return;
        }
        AdServer.post(new Runnable() {
            @Override
            public void run() {
                READY.add(zoneId);
                tellAvailability(zoneId, true);
            }
        });
    }

    private static void tellAvailability(String zoneId, boolean available) {
        for (VeltaNexAdAvailabilityListener listener : new ArrayList<VeltaNexAdAvailabilityListener>(AVAILABILITY)) {
            listener.onVeltaNexAdAvailabilityChange(zoneId, available);
        }
    }

    public static void addAdAvailabilityListener(VeltaNexAdAvailabilityListener listener) {
        AVAILABILITY.add(listener);
    }

    public static void setAdRewardListener(VeltaNexAdRewardListener listener) {
        rewardListener = listener;
    }

    public static boolean isReady(String zoneId) {
        return READY.contains(zoneId);
    }

    public static void showVideo(String zoneId, VeltaNexAdListener listener) {
        show(zoneId, listener, false);
    }

    public static void showRewardVideo(String zoneId, VeltaNexAdListener listener) {
        show(zoneId, listener, true);
    }

    private static void show(final String zoneId, final VeltaNexAdListener listener, final boolean rewarded) {
        if (!READY.remove(zoneId)) {
            return;
        }
        AdServer.play(activity, "Glossom " + zoneId, new AdServer.Playback() {
            @Override
            public void onStarted() {
                listener.onVeltaNexVideoStart(zoneId);
            }

            @Override
            public void onFinished(boolean completed) {
                listener.onVeltaNexVideoClose(zoneId);
                if (rewarded && rewardListener != null) {
                    rewardListener.onVeltaNexAdReward(new VeltaNexAdReward(completed));
                }
                tellAvailability(zoneId, false);
                load(zoneId);
            }
        });
    }

    public static void addTestDevice(String deviceId) {
    }

    public static String getSdkVersion() {
        return "2.0.0";
    }
}
