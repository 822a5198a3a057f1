/*
 * Drives AppLovin video ads through AppLovinBridge. start creates the SDK instance, arms a
 * 20-second timeout and loads one ad per AppLovin placement. Load listeners then store the ads
 * they receive in the shared loadedAds map and report availability to the JalveVikListener.
 * Callers query and show ads by JalveVik zone id, which getLoadedAd maps to the AppLovin id used
 * as the map key. Hiding an ad clears the ad it received, starts the next load and sends a
 * play-end request. All state is static, so start must run before the other calls.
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

final class JalveVikAppLovin {
    /**
     * Application context taken from the activity in start; background requests read it, and the
     * no-ad branch of onTimeout sets it to null.
     */
    static Context context;
    /**
     * Receives the availability, open, close and reward events; set to null together with context
     * on the no-ad timeout path.
     */
    static JalveVikListener listener;
    /**
     * Keyed by AppLovin zone id. first holds the incentivized or interstitial ad object created in
     * loadAd; second holds the ad delivered to adReceived, which adHidden sets back to null.
     */
    static LinkedHashMap<String, AdPair> loadedAds = new LinkedHashMap<>();
    /**
     * False from showAd until a rewarded ad is hidden; dispatchReward delivers a reward only while
     * it is true.
     */
    static boolean adIdle = true;
    /**
     * Set by every reward callback and cleared once the reward is delivered, so one callback
     * yields at most one onVideoAdsReward.
     */
    static boolean rewardCallbackReceived = false;
    /**
     * Outcome passed to onVideoAdsReward; only userRewardVerified sets it to true.
     */
    static boolean rewardVerified = false;

    /**
     * AppLovin zone ids given to start; onTimeout walks them again.
     */
    private static String[] placementIds;

    /**
     * AppLovin zone ids that received an ad before the timeout; null until start runs and again
     * after onTimeout.
     */
    private static LinkedHashMap<String, Boolean> availableAds;
    /**
     * Created when the class initializes, so the timeout runs on the looper of the thread that
     * first uses this class.
     */
    private static final Handler handler = new Handler();
    /**
     * Created in start and passed to every ad creation and load in loadAd.
     */
    private static Object sdkInstance = null;
    /**
     * True from start until the first ad arrives; together with timedOut it decides which load
     * callbacks are ignored.
     */
    private static boolean started;
    /**
     * Set once the 20-second wait ends; start resets it.
     */
    private static boolean timedOut;

    /**
     * Returns an empty string instead of null, both when the AppLovin classes are absent and when
     * the bridge reports no version.
     */
    public static String getAppLovinSdkVersion() {
        if (!AppLovinBridge.isAppLovinAvailable()) return "";
        final String version = AppLovinBridge.getSdkVersion();
        return (null != version) ? version : "";
    }

    /**
     * Below API level 16, or without the AppLovin SDK, it only calls JalveVik.resolveMediaType and
     * returns, leaving all state untouched.
     */
    public static void start(Activity activity, String appLovinId, String[] placementIds,
                             JalveVikListener listener, int zoneCount, boolean isTest) {
        if (!isVideoAdsSupported() || !AppLovinBridge.isAppLovinAvailable()) {
            JalveVik.resolveMediaType();
            return;
        }

        // These fields are set before any load begins, because the load listeners read listener,
        // started and context.
        JalveVikAppLovin.listener = listener;
        JalveVikAppLovin.started = true;
        JalveVikAppLovin.timedOut = false;
        JalveVikAppLovin.context = activity.getApplicationContext();
        JalveVikAppLovin.placementIds = placementIds;

        // After 20000 ms, onTimeout decides whether any placement has loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        }, 20000);

        // A fresh map for each start, so entries from an earlier run never count toward this
        // timeout.
        availableAds = new LinkedHashMap<>();

        // loadAd reads sdkInstance, so it must exist before the loop below.
        sdkInstance = AppLovinBridge.createSdkInstance(activity, appLovinId, isTest);

        for (int i = 0; i < placementIds.length; i++) {
            ReflectionUtils.getZoneData(placementIds[i], AdsConfig.ZoneLookupType.APPLOVIN);
            loadAd(placementIds[i]);
        }
    }

    /**
     * Interstitial zones count as available once adReceived has stored the delivered ad. Rewarded
     * zones ask the bridge whether the incentivized ad is ready. Unknown zones and other ad types
     * give false.
     */
    public static boolean isAdAvailable(String zoneId) {
        AdPair pair = getLoadedAd(zoneId);
        ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
        if (null == zone) {
            return false;
        } else if (zone.getAdType() == AdsConfig.AdType.INTERSTITIAL) {
            if (null != pair && null != pair.second) {
                return true;
            }
        } else if (zone.getAdType() == AdsConfig.AdType.REWARD) {
            if (null != pair && AppLovinBridge.isAdReadyToDisplay(pair.first)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Passes the zone's incentivized ad to the bridge with fresh reward and display listeners; a
     * zone with no pair in loadedAds shows nothing.
     */
    public static void showAd(final String zoneId) {
        if (!isVideoAdsSupported())
            return;

        final AdPair pair = getLoadedAd(zoneId);
        if (null == pair) {
            return;
        }

        // Cleared before the ad shows, so a reward callback that arrives while it plays is held
        // until adHidden.
        adIdle = false;
        AppLovinBridge.showRewardedAd(context, pair.first, createRewardListener(), createDisplayListener());
    }

    /**
     * Hands the stored ad object to showAndRenderAd; nothing happens if no ad was loaded for the
     * zone.
     */
    public static void showInterstitial(String zoneId) {
        if (!isVideoAdsSupported())
            return;

        AdPair adPair = getLoadedAd(zoneId);
        if (null != adPair) {
            AppLovinBridge.showAndRenderAd(adPair.first, adPair.second);
        }
    }

    // create the ad for the AppLovin zone according to its ad type and start loading it
    static void loadAd(final String zoneId) {
        // Precondition: the id must resolve to a zone through the APPLOVIN lookup, because
        // getAdType is called on the result.
        final ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.APPLOVIN);
        // A rewarded ad preloads itself, and its pair is stored at once, before adReceived fills
        // in second.
        if (zone.getAdType() == AdsConfig.AdType.REWARD) {
            AdPair pair = new AdPair();
            pair.first = AppLovinBridge.createIncentivizedAd(zoneId, sdkInstance);
            AppLovinBridge.preloadAd(pair.first, JalveVikAppLovin.createLoadListener(zone.appLovinId));
            loadedAds.put(zoneId, pair);
        } else if (zone.getAdType() == AdsConfig.AdType.INTERSTITIAL) {
            AdPair pair = new AdPair();
            // The interstitial object gets the display listener here, while the ad content is
            // requested from the SDK instance and arrives through the load listener.
            pair.first = AppLovinBridge.createInterstitialAd(context, sdkInstance);
            AppLovinBridge.setAdDisplayListener(pair.first, createDisplayListener());
            AppLovinBridge.loadNextAdForZone(sdkInstance, zoneId,
                    JalveVikAppLovin.createLoadListener(zone.appLovinId));
            // Putting a new pair replaces any earlier one for the zone, including the pair
            // adHidden has just cleared.
            loadedAds.put(zoneId, pair);
        }
    }

    /**
     * Maps a JalveVik zone id to its AppLovin id and returns that entry, or null when the zone is
     * unknown or nothing was loaded for it.
     */
    static AdPair getLoadedAd(String zoneId) {
        final ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
        if (null != zone && loadedAds.containsKey(zone.appLovinId)) {
            return loadedAds.get(zone.appLovinId);
        }

        return null;
    }

    /**
     * The appLovinId parameter is used only by the failure report; adReceived reads the zone id
     * from the delivered ad instead.
     */
    private static AppLovinAdLoadListener createLoadListener(final String appLovinId) {

        return new AppLovinAdLoadListener() {
            @Override
            public void adReceived(Object ad) {
                // Ignores an ad that arrives after the timeout when no ad came before it; once any
                // ad is received, started is false and later ads are handled.
                if (started && timedOut) {
                    return;
                }
                started = false;
                String appLovinId = AppLovinBridge.getZoneId(ad);
                Logger.logDebug(" adReceived = " + String.valueOf(appLovinId));
                ZoneData zone = ReflectionUtils.getZoneData(appLovinId, AdsConfig.ZoneLookupType.APPLOVIN);

                listener.onVideoAdsAvailabilityChange(zone.zoneId, true);

                AdPair pair;
                // loadAd stored this pair before the load began, so it is expected to be present
                // here.
                pair = getLoadedAd(zone.zoneId);
                // Storing the delivered ad is what makes an interstitial zone available and gives
                // showInterstitial something to render.
                pair.second = ad;
                loadedAds.put(appLovinId, pair);

                // availableAds is null after onTimeout, so only ads received during the initial
                // wait are recorded.
                if (null != availableAds) {
                    availableAds.put(appLovinId, Boolean.TRUE);
                }
            }

            @Override
            public void failedToReceiveAd(final int i) {
                // Failures are not reported while no ad has been received yet; if nothing arrives
                // at all, the stock-out branch of onTimeout reports the zones instead.
                if (started) {
                    return;
                }
                Logger.logDebug(" failedToReceiveAd = " + String.valueOf(i));

                // The no-stock request runs on the background executor, and its IO and signing
                // exceptions are swallowed, so a failed report is dropped.
                BackgroundExecutor.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApiClient apiClient = ApiClient.getInstance(context);
                            apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.APPLOVIN,
                                    AdsConfig.getInstance().getVideoAdsAppLovinId(),
                                    appLovinId,
                                    "failedToReceiveAd code " + i);
                        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                            // do nothing
                        }
                    }
                });
            }
        };
    }

    // reports zones still without an ad after the initial wait, or releases everything if none loaded
    private static void onTimeout() {
        // Set first, so that adReceived ignores late ads if nothing has loaded yet.
        timedOut = true;

        // Example: placements A and B, where only A received an ad; A is skipped and B is reported
        // unavailable.
        if (null != availableAds && availableAds.size() > 0) {
            for (int i = 0; i < placementIds.length; i++) {
                if (availableAds.containsKey(placementIds[i])) {
                    continue;
                }
                final ZoneData zone = ReflectionUtils.getZoneData(placementIds[i],
                        AdsConfig.ZoneLookupType.APPLOVIN);
                if (null == zone || null == listener) {
                    continue;
                }
                listener.onVideoAdsAvailabilityChange(zone.zoneId, false);
            }
            // Dropping the map stops adReceived from recording later ads.
            availableAds.clear();
            availableAds = null;
        } else if (started) {
            // The tasks keep their own reference, since context is cleared below.
            final Context appContext = context;
            // Reached only when no ad arrived within 20 seconds: each placement gets a stock-out
            // request, and the state is reset so that a later start begins empty.
            for (int i = 0; i < placementIds.length; i++) {
                final String placementId = placementIds[i];
                BackgroundExecutor.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApiClient apiClient = ApiClient.getInstance(appContext);
                            ZoneData zone = ReflectionUtils.getZoneData(placementId,
                                    AdsConfig.ZoneLookupType.APPLOVIN);
                            if (null != zone) {
                                apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.APPLOVIN,
                                        AdsConfig.getInstance().getVideoAdsAppLovinId(),
                                        zone.appLovinId,
                                        AdStatus.AD_STOCK_OUT.toString());
                            }
                        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                            // do nothing
                        }
                    }
                });
            }
            JalveVik.resolveMediaType();
            loadedAds.clear();
            loadedAds = new LinkedHashMap<>();
            JalveVikAppLovin.placementIds = null;
            JalveVikAppLovin.listener = null;
            JalveVikAppLovin.sdkInstance = null;
            JalveVikAppLovin.context = null;
        }
    }

    /**
     * Sends the same stock-out requests and does the same reset as the no-ad branch of onTimeout.
     */
    private static void releaseResources() {
        final Context appContext = context;
        for (int i = 0; i < placementIds.length; i++) {
            final String placementId = placementIds[i];
            BackgroundExecutor.getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        ApiClient apiClient = ApiClient.getInstance(appContext);
                        ZoneData zone = ReflectionUtils.getZoneData(placementId,
                                AdsConfig.ZoneLookupType.APPLOVIN);
                        if (null != zone) {
                            apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.APPLOVIN,
                                    AdsConfig.getInstance().getVideoAdsAppLovinId(),
                                    zone.appLovinId,
                                    AdStatus.AD_STOCK_OUT.toString());
                        }
                    } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                        // do nothing
                    }
                }
            });
        }
        JalveVik.resolveMediaType();
        loadedAds.clear();
        loadedAds = new LinkedHashMap<>();
        JalveVikAppLovin.placementIds = null;
        JalveVikAppLovin.listener = null;
        JalveVikAppLovin.sdkInstance = null;
        JalveVikAppLovin.context = null;
    }

    // the reward is delivered only once the ad has been hidden and a reward callback has arrived
    private static void dispatchReward() {
        // Whichever comes last, adHidden or the reward callback, triggers delivery. A verified
        // callback during playback finds adIdle false and waits; adHidden then sets adIdle and
        // calls onVideoAdsReward(true).
        if (adIdle && rewardCallbackReceived) {
            listener.onVideoAdsReward(rewardVerified);
            // Clearing the flag stops a later adHidden from repeating the reward.
            rewardCallbackReceived = false;
        }
    }

    /**
     * JELLY_BEAN is API level 16; below it, start, showAd and showInterstitial return early.
     */
    private static boolean isVideoAdsSupported() {
        boolean result = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
        if (!result) {
            Logger.logWarning("Video ads is not supported before API Level 16.");
        }
        return result;
    }

    /**
     * One instance is attached to each interstitial in loadAd, and another is passed with every
     * rewarded show.
     */
    private static AppLovinSetAdDisplayListener createDisplayListener() {
        return new AppLovinSetAdDisplayListener() {
            @Override
            public void adDisplayed(Object ad) {
                // The zone is found from the ad's AppLovin zone id and reported by its JalveVik
                // id.
                ZoneData zone = ReflectionUtils.getZoneData(AppLovinBridge.getZoneId(ad),
                        AdsConfig.ZoneLookupType.APPLOVIN);
                listener.onVideoAdsOpen(zone.zoneId);
            }

            @Override
            public void adHidden(Object ad) {
                final String appLovinId = AppLovinBridge.getZoneId(ad);
                final ZoneData zone = ReflectionUtils.getZoneData(appLovinId, AdsConfig.ZoneLookupType.APPLOVIN);
                listener.onVideoAdsClose(zone.zoneId);
                // Only rewarded ads restore adIdle, which interstitials never clear.
                if (zone.getAdType() == AdsConfig.AdType.REWARD) {
                    adIdle = true;
                    dispatchReward();
                }
                // The delivered ad is dropped and the zone reported unavailable before loadAd
                // starts the next load, which then replaces the pair.
                AdPair pair = getLoadedAd(zone.zoneId);
                pair.second = null;
                loadedAds.put(appLovinId, pair);
                listener.onVideoAdsAvailabilityChange(zone.zoneId, false);
                JalveVikAppLovin.loadAd(appLovinId);

                // The play-end report runs in the background and reads context when it runs.
                BackgroundExecutor.getExecutor().submit(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            ApiClient apiClient = ApiClient.getInstance(context);
                            apiClient.createPlayEndRequest(AdsConfig.AdNetworkKey.APPLOVIN,
                                    AdsConfig.getInstance().getVideoAdsAppLovinId(),
                                    appLovinId);
                        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException e) {
                            // do nothing
                        }
                    }
                });
            }
        };
    }

    /**
     * Every outcome marks a reward callback as received, but only userRewardVerified marks it
     * verified. Each calls dispatchReward, which waits for adHidden while the ad is still showing.
     */
    private static AppLovinRewardListener createRewardListener() {
        return new AppLovinRewardListener() {
            @Override
            public void userDeclinedToViewAd(Object ad) {
                rewardCallbackReceived = true;
                rewardVerified = false;
                dispatchReward();
            }

            @Override
            public void userOverQuota(Object ad) {
                rewardCallbackReceived = true;
                rewardVerified = false;
                dispatchReward();
            }

            @Override
            public void userRewardRejected(Object ad) {
                rewardCallbackReceived = true;
                rewardVerified = false;
                dispatchReward();
            }

            @Override
            public void userRewardVerified(Object ad) {
                rewardCallbackReceived = true;
                rewardVerified = true;
                dispatchReward();
            }

            @Override
            public void validationRequestFailed(Object ad, int errorCode) {
                rewardCallbackReceived = true;
                rewardVerified = false;
                dispatchReward();
            }
        };
    }

    /**
     * Callback shapes passed to AppLovinBridge; ads cross them as plain Object.
     */
    public interface AppLovinAdLoadListener {
        public void adReceived(Object ad);

        public void failedToReceiveAd(int errorCode);
    }

    public interface AppLovinSetAdDisplayListener {
        public void adDisplayed(Object ad);

        public void adHidden(Object ad);
    }

    public interface AppLovinRewardListener {
        public void userDeclinedToViewAd(Object ad);

        public void userOverQuota(Object ad);

        public void userRewardRejected(Object ad);

        public void userRewardVerified(Object ad);

        public void validationRequestFailed(Object ad, int errorCode);
    }

}
