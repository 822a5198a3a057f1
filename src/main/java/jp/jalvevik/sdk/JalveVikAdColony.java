/*
 * Connects the AdColony video network to the SDK. init configures AdColony, starts a 20 s wait and
 * requests one interstitial per zone, each with its own listener from createInterstitialListener.
 * Those listener callbacks fill adCache and report availability, open, close and reward events to
 * the JalveVikListener. Background tasks send play-end and no-stock reports to the server. When
 * the wait ends, reportStockOut reports the zones that got no ad. All state is static, so a new
 * init replaces the cache, listener, zone list and context of the previous session.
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

import jp.jalvevik.sdk.AdsConfig.AdNetworkKey;
import jp.jalvevik.sdk.AdsConfig.AdType;
import jp.jalvevik.sdk.AdsConfig.ZoneLookupType;
import jp.jalvevik.sdk.util.BackgroundExecutor;
import jp.jalvevik.sdk.util.Logger;

/**
 * Two zone ID spaces meet here. The callbacks and zoneIds are resolved with
 * ZoneLookupType.ADCOLONY, and adCache is keyed by those IDs, while the public show and
 * availability calls take zone IDs resolved with ZoneLookupType.JALVEVIK. Every zone handed to the
 * listener is data.zoneId.
 */
final class JalveVikAdColony {

    // Caches each ad object. Key: String(zone ID), Value: ad object
    static LinkedHashMap<String, Object> adCache;
    // Manages whether a reward granting event should be dispatched or not.
    static boolean rewardAllowed = true;
    // Manages whether a reward was earned or not.
    static boolean rewardEarned = false;
    // Holds the result of a reward process.
    static boolean rewardSuccess = false;

    // Zone IDs passed at initialization.
    private static String[] zoneIds;
    // A Handler for waiting the whole ad status to be reported.
    private static final Handler handler = new Handler();
    // Zones filled with a non-expired ad before the initial wait ended.
    static LinkedHashMap<String, Boolean> unavailableAds;
    // Zones whose request was not filled before the initial wait ended.
    static LinkedHashMap<String, Boolean> notFilledAds;
    // Manages whether the initial wait has ended.
    static boolean setupComplete;
    // Stacks whether a request process is pending.
    static boolean requestPending;
    // Interface for notifying ad ready event.
    static JalveVikListener listener;
    // Stacks context for executing ad request API asynchronously.
    static Context appContext;

    /**
     * Returns an empty string instead of null, whether the AdColony library is unavailable or it
     * reports no version.
     */
    public static String getAdColonySdkVersion() {
        if (!AdColonyBridge.isAdColonyAvailable()) {
            return "";
        }

        String version = AdColonyBridge.getVersion();
        return version == null ? "" : version;
    }

    /**
     * adCache and notFilledAds are created before any request is made, so early callbacks find
     * their maps. requestPending starts as true, so expiring and not-filled callbacks are ignored
     * until the first zone fills.
     */
    public static void init(Activity activity, String appId, String[] zoneIds,
            JalveVikListener listener, int zoneCount) {
        JalveVikAdColony.listener = listener;
        requestPending = true;
        notFilledAds = new LinkedHashMap<String, Boolean>();

        // Only the application context is kept here, and it is cleared again when the initial wait
        // ends.
        appContext = activity.getApplicationContext();

        JalveVikAdColony.zoneIds = zoneIds;

        // After 20000 ms (20 s) the initial wait ends and zones that got no ad are reported. A wait
        // left from an earlier init is dropped, so only this one ends.
        handler.removeCallbacksAndMessages(null);
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                reportStockOut();
            }
        }, 20000);

        adCache = new LinkedHashMap<String, Object>();

        AdColonyBridge.configureAdColony(activity, appId, JalveVikAdColony.zoneIds);

        // A listener for receiving a reward result
        final RewardListener rewardListener = new RewardListener() {

            @Override
            public void onReward(RewardResult event) {
                // The reward result is held in rewardEarned and rewardSuccess until dispatchReward
                // may deliver it. While a reward ad is open, rewardAllowed is false, so delivery
                // waits for onClosed.
                rewardEarned = true;
                rewardSuccess = event.success();
                dispatchReward();
            }
        };

        // Below API 16 no reward listener is installed, and isVideoSupported logs its warning
        // here.
        if (isVideoSupported()) {
            JalveVikAdColony.setRewardListener(rewardListener);
        }

        // Each zone gets its own listener instance, which later re-requests its zone with itself
        // after a close or an expiry.
        for (String zoneId : JalveVikAdColony.zoneIds) {
            AdColonyBridge.requestInterstitial(zoneId, createInterstitialListener());
        }
    }

    /**
     * Repeats the API level check, so below API 16 nothing is registered with AdColony.
     */
    private static void setRewardListener(RewardListener listener) {
        if (!isVideoSupported()) {
            return;
        }

        AdColonyBridge.setRewardListener(listener);
    }

    /**
     * Returns false when the zone ID is unknown, when no ad is cached for it, or when the cached
     * ad has expired.
     */
    public static boolean isAdAvailable(String zoneId) {
        Object ad = findCachedAd(zoneId);
        return ad != null && !AdColonyBridge.isInterstitialExpired(ad);
    }

    /**
     * Passes the flag straight to AdColony and returns AdColony's result.
     */
    public static boolean setTestMode(boolean enabled) {
        return AdColonyBridge.setTestModeEnabled(enabled);
    }

    /**
     * showVideoAd and playVideoAd both show the cached ad for the zone through showCachedAd.
     */
    public static void showVideoAd(String zoneId) {
        showCachedAd(zoneId);
    }

    public static void playVideoAd(String zoneId) {
        showCachedAd(zoneId);
    }

    /**
     * Does nothing below API 16 or when no ad is cached for the zone.
     */
    private static void showCachedAd(String zoneId) {
        if (!isVideoSupported()) {
            return;
        }

        Object ad = findCachedAd(zoneId);
        if (ad != null) {
            AdColonyBridge.showInterstitial(ad);
        }
    }

    /**
     * Maps the SDK zone ID to data.adColonyId, which is the key the callbacks store ads under.
     * Returns null for an unknown zone or for a zone with no cached ad.
     */
    private static Object findCachedAd(String zoneId) {
        // Lookup zone ID data by zone identifier for retrieving new ad.
        ZoneData data = ReflectionUtils.getZoneData(zoneId, ZoneLookupType.JALVEVIK);
        if (data == null) {
            return null;
        }

        if (adCache.containsKey(data.adColonyId)) {
            return adCache.get(data.adColonyId);
        }

        return null;
    }

    /**
     * Runs on the handler after the wait, once per init. unavailableAds is non-null only if some
     * zone filled with an unexpired ad during the wait. In that case, each listed zone that
     * neither filled nor reported not-filled is announced as unavailable. Example: for zones A, B
     * and C, where A filled and B then failed to fill, only C gets
     * onVideoAdsAvailabilityChange(false). If nothing filled, every zone is reported to the server
     * as stock-out instead.
     */
    private static void reportStockOut() {
        // Ends the initial wait and reports zones that got no ad.
        setupComplete = true;

        if (unavailableAds != null) {
            // Notify all unavailable ads
            for (int i = 0; i < zoneIds.length; i++) {
                if (!unavailableAds.containsKey(zoneIds[i])
                        && !notFilledAds.containsKey(zoneIds[i])) {
                    ZoneData data = ReflectionUtils.getZoneData(zoneIds[i], ZoneLookupType.ADCOLONY);
                    if (data != null && listener != null) {
                        listener.onVideoAdsAvailabilityChange(data.zoneId, false);
                    }
                }
            }

            unavailableAds.clear();
            unavailableAds = null;
        } else {
            // If no zone was filled during the wait, every zone is reported to the server as
            // stock-out in the background. The tasks keep their own reference to appContext,
            // which is cleared below.
            final Context taskContext = appContext;
            for (int i = 0; i < zoneIds.length; i++) {
                // Report stock-out for each zone.
                final String zoneId = zoneIds[i];
                BackgroundExecutor.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApiClient apiClient = ApiClient.getInstance(taskContext);
                            ZoneData data = ReflectionUtils.getZoneData(zoneId,
                                    ZoneLookupType.ADCOLONY);
                            if (data != null) {
                                apiClient.createNoStockRequest(AdNetworkKey.ADCOLONY,
                                        AdsConfig.getInstance().getVideoAdsAdColonyId(),
                                        data.adColonyId, AdStatus.AD_STOCK_OUT.toString());
                            }
                        } catch (IOException e) {
                        } catch (NoSuchAlgorithmException e) {
                        } catch (InvalidKeyException e) {
                        }
                    }
                });
            }
            // The reports are only queued at this point, so this call does not wait for them to
            // finish.
            JalveVik.resolveMediaType();
        }

        // Release memory.
        notFilledAds.clear();
        notFilledAds = null;
        appContext = null;
    }

    private static void reportAllZonesStockOut() {
        for (int i = 0; i < zoneIds.length; i++) {
            // Report stock-out for each zone.
            final String zoneId = zoneIds[i];
            BackgroundExecutor.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApiClient apiClient = ApiClient.getInstance(appContext);
                        ZoneData data = ReflectionUtils.getZoneData(zoneId, ZoneLookupType.ADCOLONY);
                        if (data != null) {
                            apiClient.createNoStockRequest(AdNetworkKey.ADCOLONY,
                                    AdsConfig.getInstance().getVideoAdsAdColonyId(), data.adColonyId,
                                    AdStatus.AD_STOCK_OUT.toString());
                        }
                    } catch (IOException e) {
                    } catch (NoSuchAlgorithmException e) {
                    } catch (InvalidKeyException e) {
                    }
                }
            });
        }

        JalveVik.resolveMediaType();
    }

    /**
     * Fires only when a reward has been earned and no reward ad is open. Clearing rewardEarned
     * makes a repeated call do nothing. Example: onOpened sets rewardAllowed to false, onReward
     * arrives and is held, then onClosed sets it back to true and this call delivers
     * rewardSuccess.
     */
    private static void dispatchReward() {
        if (rewardAllowed && rewardEarned) {
            listener.onVideoAdsReward(rewardSuccess);
            rewardEarned = false;
        }
    }

    /**
     * JELLY_BEAN is API level 16. The warning is logged on every call that finds an older level.
     */
    private static boolean isVideoSupported() {
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;

        if (!supported) {
            Logger.logWarning("Video ads is not supported before API Level 16.");
        }

        return supported;
    }

    /**
     * The callbacks skip caching and listener calls for zones that getZoneData cannot resolve.
     */
    private static InterstitialListener createInterstitialListener() {
        return new InterstitialListener() {
            @Override
            public void onClosed(Object ad) {
                final String zoneId = AdColonyBridge.getInterstitialZoneId(ad);
                ZoneData data = ReflectionUtils.getZoneData(zoneId,
                        AdsConfig.ZoneLookupType.ADCOLONY);

                if (data != null) {
                    // The closed ad stays in the cache until a new fill for the same zone replaces
                    // it.
                    JalveVikAdColony.adCache.put(zoneId, ad);
                    JalveVikAdColony.listener.onVideoAdsClose(data.zoneId);
                    JalveVikAdColony.listener.onVideoAdsAvailabilityChange(data.zoneId, false);

                    // Re-enables reward delivery and releases any reward that onReward held while
                    // the ad was open.
                    if (data.getAdType() == AdType.REWARD) {
                        rewardAllowed = true;
                        dispatchReward();
                    }

                    // Passing this reuses the same listener for the replacement request of this
                    // zone.
                    AdColonyBridge.requestInterstitial(zoneId, this);

                    // Sends a play end request.
                    BackgroundExecutor.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // zoneId here is the AdColony zone ID, not data.zoneId.
                                ApiClient.getInstance(appContext).createPlayEndRequest(
                                        AdNetworkKey.ADCOLONY,
                                        AdsConfig.getInstance().getVideoAdsAdColonyId(), zoneId);
                            } catch (IOException e) {
                            } catch (NoSuchAlgorithmException e) {
                            } catch (InvalidKeyException e) {
                            }
                        }
                    });
                }
            }

            @Override
            public void onExpiring(Object ad) {
                // Do nothing if a request for setting up is pending.
                if (requestPending) {
                    return;
                }

                final String zoneId = AdColonyBridge.getInterstitialZoneId(ad);
                ZoneData data = ReflectionUtils.getZoneData(zoneId,
                        AdsConfig.ZoneLookupType.ADCOLONY);

                if (data != null) {
                    // Keeps the expiring ad cached and asks for a replacement for the same zone
                    // right away.
                    JalveVikAdColony.adCache.put(zoneId, ad);
                    JalveVikAdColony.listener.onVideoAdsAvailabilityChange(data.zoneId, false);
                    AdColonyBridge.requestInterstitial(zoneId, this);
                }
            }

            @Override
            public void onOpened(Object ad) {
                final String zoneId = AdColonyBridge.getInterstitialZoneId(ad);
                ZoneData data = ReflectionUtils.getZoneData(zoneId,
                        AdsConfig.ZoneLookupType.ADCOLONY);

                if (data != null) {
                    JalveVikAdColony.adCache.put(zoneId, ad);

                    // Blocks reward delivery while a reward ad is open. onClosed lifts the block.
                    if (data.getAdType() == AdType.REWARD) {
                        rewardAllowed = false;
                    }

                    JalveVikAdColony.listener.onVideoAdsOpen(data.zoneId);
                }
            }

            // The first fill that resolves to ZoneData clears requestPending, which unblocks
            // onExpiring and onRequestNotFilled. Once the wait has ended with no zone filled,
            // every later fill is dropped by the check below.
            @Override
            public void onRequestFilled(Object ad) {
                final String zoneId = AdColonyBridge.getInterstitialZoneId(ad);

                /*
                 * Do nothing if a request is still pending after the initial wait has ended.
                 */
                if (requestPending && setupComplete) {
                    return;
                }

                /*
                 * Record the zone while the initial wait is running and the ad is not expired.
                 */
                if (!setupComplete && !AdColonyBridge.isInterstitialExpired(ad)) {
                    // The map is created on the first fill, so a non-null map tells reportStockOut
                    // that at least one zone filled in time.
                    if (unavailableAds == null) {
                        unavailableAds = new LinkedHashMap<String, Boolean>();
                    }
                    unavailableAds.put(zoneId, true);
                }

                ZoneData data = ReflectionUtils.getZoneData(zoneId, ZoneLookupType.ADCOLONY);
                if (data != null) {
                    requestPending = false;
                    JalveVikAdColony.adCache.put(zoneId, ad);
                    // The zone is reported as available only if the ad is unexpired, so a fill
                    // that arrives already expired is reported as false.
                    listener.onVideoAdsAvailabilityChange(data.zoneId,
                            !AdColonyBridge.isInterstitialExpired(ad));
                }
            }

            @Override
            public void onRequestNotFilled(Object ad) {
                // Not-filled results are ignored until some zone has filled.
                if (requestPending) {
                    return;
                }

                final String zoneId = AdColonyBridge.getZoneId(ad);
                ZoneData data = ReflectionUtils.getZoneData(zoneId, ZoneLookupType.ADCOLONY);

                if (data != null) {
                    // notFilledAds is null once the wait has ended, so only not-filled results
                    // that arrive during the wait are recorded for reportStockOut.
                    if (notFilledAds != null) {
                        notFilledAds.put(zoneId, true);
                    }

                    listener.onVideoAdsAvailabilityChange(data.zoneId, false);

                    BackgroundExecutor.getExecutor().submit(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ApiClient.getInstance(appContext).createNoStockRequest(
                                        AdNetworkKey.ADCOLONY,
                                        AdsConfig.getInstance().getVideoAdsAdColonyId(), zoneId,
                                        "the request failed to fill.");
                            } catch (IOException e) {
                            } catch (NoSuchAlgorithmException e) {
                            } catch (InvalidKeyException e) {
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Holds the outcome passed to RewardListener.onReward. The private no-argument constructor
     * leaves success as false.
     */
    public static final class RewardResult {
        private boolean success;

        private RewardResult() {
        }

        RewardResult(boolean success) {
            this.success = success;
        }

        public final boolean success() {
            return this.success;
        }
    }

    public interface RewardListener {
        public void onReward(RewardResult event);
    }

    /**
     * Events a request delivers for its ad. Each receives the ad object, and the zone is read from
     * that object through AdColonyBridge.
     */
    public interface InterstitialListener {
        void onClosed(Object ad);

        void onExpiring(Object ad);

        void onOpened(Object ad);

        void onRequestFilled(Object ad);

        void onRequestNotFilled(Object ad);
    }
}
