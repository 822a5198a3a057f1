/*
 * Drives Glossom video ads through GlossomBridge. start configures the SDK for the placements,
 * registers reward and availability listeners, and arms a 3-second timeout. Availability events
 * are mapped from Glossom placement ids to JalveVik zone ids before they reach the
 * JalveVikListener. Shows go through a cached AdListener that reports open and close once per
 * showing and sends a play-end request in the background. When no placement becomes available in
 * time, onTimeout sends stock-out requests and calls JalveVik.resolveMediaType.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;

import jp.jalvevik.sdk.util.BackgroundExecutor;
import jp.jalvevik.sdk.util.Logger;

final class JalveVikGlossom {
    /**
     * Application context from start, read by background requests; onTimeout sets it to null.
     */
    static Context context;
    /**
     * Glossom placement ids given to start and configure; onTimeout walks them.
     */
    private static String[] placementIds;
    /**
     * Placement ids reported available before the timeout; created on the first such event and set
     * to null by onTimeout.
     */
    private static LinkedHashMap<String, Boolean> availableAds;
    /**
     * Created when the class initializes, so the timeout runs on the looper of the thread that
     * first uses this class.
     */
    private static final Handler handler = new Handler();
    private static JalveVikListener listener;
    /**
     * True from start until the first availability event for a known zone is forwarded.
     */
    private static boolean started;
    /**
     * Set when the 3-second wait ends; the availability listener reads it.
     */
    private static boolean timedOut;
    /**
     * Keeps onAdStarted from reporting an open twice in one showing; onAdClose clears it.
     */
    private static boolean adShowing;

    /**
     * Returns an empty string instead of null, both when the SDK is absent and when it reports no
     * version.
     */
    public static String getGlossomSdkVersion() {
        if (!GlossomBridge.isSdkAvailable()) return "";
        final String version = GlossomBridge.getSdkVersion();
        return (null != version) ? version : "";
    }

    /**
     * The one AdListener handed to every show call; createAdListener builds it lazily.
     */
    private static AdListener adListener;
    // the JalveVikListener that adListener reports to
    private static JalveVikListener adListenerTarget;

    public interface AdListener {
        void onAdStarted(String placementId);

        void onAdClose(String placementId);
    }

    /**
     * Carries the reward outcome to AdRewardListener; the private constructor leaves success
     * false.
     */
    public static final class RewardResult {
        private boolean success;

        private RewardResult() {
        }

        RewardResult(boolean success) {
            this.success = success;
        }

        public boolean isSuccess() {
            return success;
        }
    }

    public interface AdRewardListener {
        void onReward(RewardResult rewardResult);
    }

    /**
     * The cached instance captures both the listener and the activity, so a later call with the
     * same listener but another activity keeps the first activity.
     */
    private static AdListener createAdListener(final JalveVikListener listener, final Activity activity) {
        // The listener is cached and built again when another JalveVikListener is passed in.
        if (null == adListener || adListenerTarget != listener) {
            adListenerTarget = listener;
            adListener = new AdListener() {
                @Override
                public void onAdStarted(String placementId) {
                    // A second start event during the same showing is ignored.
                    if (adShowing) return;
                    adShowing = true;
                    final ZoneData zone = ReflectionUtils.getZoneData(placementId, AdsConfig.ZoneLookupType.GPA);
                    // An unknown placement still marks the ad as showing but reports nothing.
                    if (null == zone) return;
                    listener.onVideoAdsOpen(zone.zoneId);
                }

                @Override
                public void onAdClose(String placementId) {
                    // Cleared before the zone lookup, so even an unknown placement ends the
                    // showing.
                    adShowing = false;
                    final ZoneData zone = ReflectionUtils.getZoneData(placementId, AdsConfig.ZoneLookupType.GPA);
                    if (null == zone) return;
                    listener.onVideoAdsClose(zone.zoneId);

                    // The play-end report runs on the background executor; its exceptions are
                    // swallowed.
                    BackgroundExecutor.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Uses the activity captured when the cached listener was built.
                                ApiClient apiClient = ApiClient.getInstance(activity.getApplicationContext());
                                apiClient.createPlayEndRequest(AdsConfig.AdNetworkKey.GPA,
                                        AdsConfig.getInstance().getVideoAdsGpaId(),
                                        zone.gpaId);
                            } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                                // do nothing
                            }
                        }
                    });
                }
            };
        }
        return adListener;
    }

    /**
     * Shows the zone's video through showRewardVideo, where showAd uses showVideo; both skip
     * unknown zones and API levels below 16.
     */
    public static void playAd(Activity activity, String zoneId, final JalveVikListener listener) {
        if (!isVideoAdsSupported())
            return;

        final ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
        if (null == zone) return;
        GlossomBridge.showRewardVideo(zone.gpaId, createAdListener(listener, activity));
    }

    public interface AdAvailableListener {
        void onAdAvailabilityChange(String placementId, boolean isAvailable);
    }

    public static void start(Activity activity, String clientId, String[] placementIds,
                             final JalveVikListener listener,
                             int zoneCount) {
        // Below API level 16, or without the Glossom SDK, it only calls JalveVik.resolveMediaType
        // and returns.
        if (!isVideoAdsSupported() || !GlossomBridge.isSdkAvailable()) {
            JalveVik.resolveMediaType();
            return;
        }

        JalveVikGlossom.listener = listener;
        JalveVikGlossom.started = true;
        JalveVikGlossom.context = activity.getApplicationContext();
        JalveVikGlossom.placementIds = placementIds;

        // After 3000 ms, onTimeout decides whether any placement became available.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, 3000);

        GlossomBridge.configure(activity, clientId, placementIds);

        // Each reward result from the bridge goes straight to onVideoAdsReward, without waiting
        // for the ad to close.
        addRewardListener(new AdRewardListener() {
            @Override
            public void onReward(RewardResult rewardResult) {
                listener.onVideoAdsReward(rewardResult.isSuccess());
            }
        });

        addAvailableListener(new AdAvailableListener() {
            @Override
            public void onAdAvailabilityChange(String placementId, boolean isAvailable) {
                // Once the timeout has passed with no availability forwarded, every later event is
                // ignored.
                if (started && timedOut) return;

                // Before the timeout, (p1, false) returns unseen and (p1, true) is recorded and
                // forwarded. After a timeout that followed a forwarded event, both values pass
                // through without touching availableAds.
                if (!timedOut) {
                    if (!isAvailable) return;
                    if (null == availableAds) {
                        availableAds = new LinkedHashMap<>();
                    }
                    availableAds.put(placementId, isAvailable);
                }

                final ZoneData zone = ReflectionUtils.getZoneData(placementId, AdsConfig.ZoneLookupType.GPA);
                if (null == zone) {
                    return;
                }

                // Only a forwarded event for a known zone clears started, so unknown placements
                // never open the path that runs after the timeout.
                JalveVikGlossom.started = false;
                listener.onVideoAdsAvailabilityChange(zone.zoneId, isAvailable);
            }
        });
    }

    public static void addAvailableListener(AdAvailableListener availableListener) {
        if (!isVideoAdsSupported())
            return;

        GlossomBridge.registerAvailabilityListener(availableListener);
    }

    public static void addRewardListener(AdRewardListener rewardListener) {
        if (!isVideoAdsSupported())
            return;

        GlossomBridge.setRewardListener(rewardListener);
    }

    /**
     * Unknown zones give false before the API check; otherwise the bridge decides readiness from
     * the zone's Glossom id.
     */
    public static boolean isAdAvailable(String zoneId) {
        final ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
        if (null == zone) return false;
        return (isVideoAdsSupported()) && GlossomBridge.isReady(zone.gpaId);
    }

    public static void showAd(Activity activity, String zoneId, final JalveVikListener listener) {
        if (!isVideoAdsSupported())
            return;

        final ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
        if (null == zone) return;
        GlossomBridge.showVideo(zone.gpaId, createAdListener(listener, activity));
    }

    public static void addTestDevice(String deviceId) {
        if (!isVideoAdsSupported())
            return;

        GlossomBridge.addTestDevice(deviceId);
    }

    // reports zones still without an ad after the initial wait, or reports stock-out if none loaded
    private static void onTimeout() {
        // Set first, so the availability listener switches to its after-timeout behavior.
        timedOut = true;

        // availableAds exists only if some placement reported true in time. Example: with p1 and
        // p2 and only p1 seen, p2's zone is reported unavailable.
        if (null != availableAds) {
            for (int i = 0; i < placementIds.length; i++) {
                if (availableAds.containsKey(placementIds[i])) {
                    continue;
                }
                final ZoneData zone = ReflectionUtils.getZoneData(placementIds[i], AdsConfig.ZoneLookupType.GPA);
                if (null == zone || null == listener) {
                    continue;
                }
                listener.onVideoAdsAvailabilityChange(zone.zoneId, false);
            }
            availableAds.clear();
            availableAds = null;
        } else {
            // The tasks keep their own reference, since context is cleared below.
            final Context appContext = context;
            // No placement reported availability, so every placement gets a stock-out request in
            // the background.
            for (int i = 0; i < placementIds.length; i++) {
                final String placementId = placementIds[i];
                BackgroundExecutor.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApiClient apiClient = ApiClient.getInstance(appContext);
                            ZoneData zone = ReflectionUtils.getZoneData(placementId,
                                    AdsConfig.ZoneLookupType.GPA);
                            if (null != zone) {
                                apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.GPA,
                                        AdsConfig.getInstance().getVideoAdsGpaId(),
                                        zone.gpaId,
                                        AdStatus.AD_STOCK_OUT.toString());
                            }
                        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                            // do nothing
                        }
                    }
                });
            }
            JalveVik.resolveMediaType();
        }

        // The submitted stock-out tasks hold their own reference.
        JalveVikGlossom.context = null;
    }

    /**
     * Sends the same stock-out requests as the no-ad branch of onTimeout, reading context when
     * each task runs, then calls resolveMediaType.
     */
    private static void releaseResources() {
        for (int i = 0; i < placementIds.length; i++) {
            final String placementId = placementIds[i];
            BackgroundExecutor.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApiClient apiClient = ApiClient.getInstance(context);
                        ZoneData zone = ReflectionUtils.getZoneData(placementId,
                                AdsConfig.ZoneLookupType.GPA);
                        if (null != zone) {
                            apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.GPA,
                                    AdsConfig.getInstance().getVideoAdsGpaId(),
                                    zone.gpaId,
                                    AdStatus.AD_STOCK_OUT.toString());
                        }
                    } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                        // do nothing
                    }
                }
            });
        }
        JalveVik.resolveMediaType();
    }

    /**
     * JELLY_BEAN is API level 16; below it, the show, listener and test-device calls return early.
     */
    private static boolean isVideoAdsSupported() {
        boolean result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        if (!result) {
            Logger.logWarning("Video ads is not supported before API Level 16.");
        }
        return result;
    }
}
