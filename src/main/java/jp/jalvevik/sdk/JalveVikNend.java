/*
 * Runs video ads from one ad network through reflection helpers, keeping all state in static
 * fields shared by every call. loadAds turns each id into a slot with a reward or interstitial ad
 * object and starts a 20-second timeout. The network's load, failure, show and close callbacks
 * report availability, opening, closing and rewards to one JalveVikListener, and send no-stock and
 * play-end reports on a background executor. isReady and showAd map an outside id to a network id
 * through zone data and act on the matching slot. If nothing loaded before the timeout, release
 * reports every id as out of stock and drops the slots.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import jp.jalvevik.sdk.util.BackgroundExecutor;
import jp.jalvevik.sdk.util.Logger;

final class JalveVikNend {
    /**
     * One slot per id passed to loadAds, appended in order; release sets the list to null, and the
     * lookups below then return early.
     */
    private static List<AdSlot> adSlots = new ArrayList();
    private static Activity activity;
    /**
     * Ids from the last loadAds, kept for the timeout check and release.
     */
    private static String[] adIds;
    private static JalveVikListener listener;
    /**
     * True from loadAds until the first successful load; while it is true and the timeout has not
     * passed, failures are not reported.
     */
    private static boolean requestPending;
    /**
     * Network ids that loaded before the timeout; it stays null if none did, and a null value
     * makes onTimeout call release.
     */
    private static LinkedHashMap<String, Boolean> loadedAdIds;
    private static boolean timedOut;
    /**
     * False while a reward ad is on screen; together with rewarded it decides when
     * grantRewardIfReady pays out.
     */
    private static boolean rewardReady = true;
    private static boolean rewarded = false;
    /**
     * Created with no Looper argument, so it uses the Looper of the thread that loads this class,
     * and the timeout runs on that thread.
     */
    private static final Handler handler = new Handler();

    public static String getNendSdkVersion() {
        // Never returns null: it gives an empty string when rewarded ads are unavailable or the
        // bridge reports no version.
        if (!NendBridge.isRewardedAvailable()) {
            return "";
        }

        String version = NendBridge.getSdkVersion();
        return version == null ? "" : version;
    }

    /**
     * Linear search using equals on the network ad object; returns null after release or when no
     * slot holds that object.
     */
    static AdSlot findAdSlot(Object adObject) {
        if (adSlots == null) {
            return null;
        }

        for (int i = 0; i < adSlots.size(); i++) {
            AdSlot slot = adSlots.get(i);
            if (slot.adObject != null && slot.adObject.equals(adObject)) {
                return slot;
            }
        }

        return null;
    }

    static void loadAds(final Activity activity, final JalveVikListener listener, String[] ids) {
        // When video is unsupported, media type resolution is handed back to JalveVik, and no
        // state is set or timer started.
        if (!isVideoSupported() || !NendBridge.isRewardedAvailable()) {
            JalveVik.resolveMediaType();
            return;
        }

        JalveVikNend.listener = listener;
        adIds = ids;
        // Slots that have not loaded within 20 seconds are given up.
        handler.postDelayed(new Runnable() {
            public void run() {
                JalveVikNend.onTimeout();
            }
        }, 20000L);
        requestPending = true;
        timedOut = false;
        JalveVikNend.activity = activity;
        if (adSlots == null) {
            adSlots = new ArrayList();
        }

        for (int i = 0; i < ids.length; i++) {
            int slotNumber;
            // An id is split at its dots into a numeric slot number and a name.
            String[] parts = ids[i].split("\\.");
            String name;
            // For example, "12.reward" gives slot 12 and name "reward", "12.a.b" gives name "a",
            // and "abc.x" or "5" both fall back to slot 1 and "undefined".
            if (parts.length > 1) {
                try {
                    slotNumber = Integer.parseInt(parts[0]);
                    name = parts[1];
                } catch (NumberFormatException e) {
                    slotNumber = 1;
                    name = "undefined";
                }
            } else {
                slotNumber = 1;
                name = "undefined";
            }

            AdSlot slot = new AdSlot();
            slot.name = name;
            slot.slotNumber = slotNumber;
            slot.adId = ids[i];
            slot.adType = ReflectionUtils.getZoneData(slot.adId, AdsConfig.ZoneLookupType.NEND).getAdType();

            if (slot.adType == AdsConfig.AdType.REWARD) {
                // These callbacks capture this call's activity and listener, so each ad object
                // keeps reporting to the listener it was loaded with.
                Object rewardObject = NendBridge.loadRewardedVideo(activity.getApplicationContext(), slotNumber, name, new NendAdsRewardListener() {
                    public void onRewarded(ZoneData zoneData) {
                        JalveVikNend.rewarded = true;
                        JalveVikNend.grantRewardIfReady();
                    }

                    public void onLoaded(ZoneData zoneData) {
                        JalveVikNend.handleLoaded(zoneData, listener);
                    }

                    public void onFailedToLoad(ZoneData zoneData, int errorCode) {
                        JalveVikNend.handleFailedToLoad(zoneData, listener, errorCode, activity);
                    }

                    public void onShown(ZoneData zoneData) {
                        JalveVikNend.handleShown(zoneData, listener);
                    }

                    public void onClosed(ZoneData zoneData, AdSlot slot) {
                        JalveVikNend.handleClosed(zoneData, activity, slot, listener);
                    }
                });
                slot.adObject = rewardObject;
            } else if (slot.adType == AdsConfig.AdType.INTERSTITIAL) {
                Object interstitialObject = NendBridge.loadInterstitialVideo(activity.getApplicationContext(), slotNumber, name, new NendAdsInterstitialListener() {
                    public void onLoaded(ZoneData zoneData) {
                        JalveVikNend.handleLoaded(zoneData, listener);
                    }

                    public void onFailedToLoad(ZoneData zoneData, int errorCode) {
                        JalveVikNend.handleFailedToLoad(zoneData, listener, errorCode, activity);
                    }

                    public void onShown(ZoneData zoneData) {
                        JalveVikNend.handleShown(zoneData, listener);
                    }

                    public void onClosed(ZoneData zoneData, AdSlot slot) {
                        JalveVikNend.handleClosed(zoneData, activity, slot, listener);
                    }
                });
                slot.adObject = interstitialObject;
            }

            // Every id gets a slot, even one of neither type, whose adObject then stays null.
            adSlots.add(slot);
        }
    }

    private static void handleLoaded(ZoneData zoneData, JalveVikListener listener) {
        // A load that arrives after the timeout, while no earlier load has cleared requestPending,
        // is ignored completely.
        if (requestPending && timedOut) {
            return;
        }

        // A late load that follows an earlier success is not recorded, yet it is still reported as
        // available below.
        if (zoneData != null && !timedOut) {
            if (loadedAdIds == null) {
                loadedAdIds = new LinkedHashMap();
            }

            // Keys are network ids, the same form as the adIds entries that onTimeout looks up.
            loadedAdIds.put(zoneData.nendId, true);
        }

        if (zoneData != null) {
            requestPending = false;
            listener.onVideoAdsAvailabilityChange(zoneData.zoneId, true);
        }
    }

    private static void handleFailedToLoad(final ZoneData zoneData, JalveVikListener listener, final int errorCode, final Activity activity) {
        // Any error code except 204 is reported to the server as a no-stock request, with the code
        // as text; checked exceptions from the request are caught and dropped.
        if (errorCode != 204) {
            BackgroundExecutor.getExecutor().submit(new Runnable() {
                public void run() {
                    try {
                        ApiClient apiClient = ApiClient.getInstance(activity.getApplicationContext());
                        apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.NEND, AdsConfig.getInstance().getVideoAdsNendId(), zoneData.nendId, String.valueOf(errorCode));
                    } catch (IOException ignored) {
                    } catch (NoSuchAlgorithmException ignored) {
                    } catch (InvalidKeyException ignored) {
                    }
                }
            });
        }

        // Before the timeout, a failure is reported only once some slot has loaded; failures of
        // slots still pending are reported later by onTimeout instead.
        if ((!requestPending) || timedOut) {
            if (zoneData != null) {
                listener.onVideoAdsAvailabilityChange(zoneData.zoneId, false);
            }
        }
    }

    /**
     * Converts the outside id to a network id, then returns the bridge's loaded state for the
     * first slot with that id.
     */
    static boolean isReady(String adId) {
        if (!isVideoSupported()) {
            return false;
        }

        if (adSlots == null) {
            return false;
        }

        String nendId = ReflectionUtils.getZoneData(adId, AdsConfig.ZoneLookupType.JALVEVIK).nendId;
        for (int i = 0; i < adSlots.size(); i++) {
            AdSlot slot = adSlots.get(i);
            if (slot.adId.equals(nendId)) {
                return NendBridge.isLoaded(slot.adObject);
            }
        }

        return false;
    }

    private static void onTimeout() {
        // Set first so that loads or failures arriving after this point see the timeout.
        timedOut = true;
        if (loadedAdIds != null) {
            // When at least one slot loaded, only ids that never loaded are reported unavailable:
            // with ids A and B where only A loaded, just B's zone gets false.
            for (int i = 0; i < adIds.length; i++) {
                if (!loadedAdIds.containsKey(adIds[i])) {
                    ZoneData zoneData = ReflectionUtils.getZoneData(adIds[i], AdsConfig.ZoneLookupType.NEND);
                    if (zoneData != null) {
                        if (listener != null) {
                            listener.onVideoAdsAvailabilityChange(zoneData.zoneId, false);
                        }
                    }
                }
            }

            loadedAdIds.clear();
            // Set to null so the next cycle starts with no loaded ids.
            loadedAdIds = null;
            return;
        }

        release();
    }

    /**
     * Needs the activity stored by loadAds; after release, or when the id matches no slot, nothing
     * is shown.
     */
    static void showAd(String adId) {
        if (!isVideoSupported() || adSlots == null) {
            return;
        }

        if (activity == null) {
            return;
        }

        String nendId = ReflectionUtils.getZoneData(adId, AdsConfig.ZoneLookupType.JALVEVIK).nendId;

        for (int i = 0; i < adSlots.size(); i++) {
            AdSlot slot = adSlots.get(i);
            if (slot.adId.equals(nendId)) {
                Object ad = slot.adObject;
                try {
                    // A slot of another ad type has no ad object and shows nothing.
                    if (ad != null) {
                        // Calls the network object's showAd(Activity) by reflection, so no
                        // compile-time network type is needed here.
                        NendBridge.invokeMethod(ad.getClass(), ad, "showAd", new Class[]{Activity.class}, new Object[]{activity});
                    }
                } catch (IllegalArgumentException e) {
                    Logger.logException(e.getMessage(), e);
                }
                return;
            }
        }
    }

    /**
     * Blocks reward payout while a reward ad plays, so a reward callback during playback waits for
     * the close.
     */
    private static void handleShown(ZoneData zoneData, JalveVikListener listener) {
        if (zoneData != null) {
            listener.onVideoAdsOpen(zoneData.zoneId);
            if (zoneData.getAdType() == AdsConfig.AdType.REWARD) {
                JalveVikNend.rewardReady = false;
            }
        }
    }

    /**
     * On close it reports the close, sends a play-end request, pays any pending reward, marks the
     * zone unavailable, then reloads the same ad object.
     */
    private static void handleClosed(final ZoneData zoneData, final Activity activity, AdSlot slot, JalveVikListener listener) {
        if (zoneData != null) {
            listener.onVideoAdsClose(zoneData.zoneId);
            BackgroundExecutor.getExecutor().submit(new Runnable() {
                public void run() {
                    try {
                        ApiClient apiClient = ApiClient.getInstance(activity.getApplicationContext());
                        apiClient.createPlayEndRequest(AdsConfig.AdNetworkKey.NEND, AdsConfig.getInstance().getVideoAdsNendId(), zoneData.nendId);
                    } catch (IOException ignored) {
                    } catch (NoSuchAlgorithmException ignored) {
                    } catch (InvalidKeyException ignored) {}
                }
            });

            if (zoneData.getAdType() == AdsConfig.AdType.REWARD) {
                rewardReady = true;
                grantRewardIfReady();
            }

            // The ad just shown is used up; the reload below reports it available again through
            // handleLoaded.
            listener.onVideoAdsAvailabilityChange(zoneData.zoneId, false);

            Object ad = slot.adObject;
            try {
                // Reloads the ad object in place by reflection, so the slot keeps the same object
                // and callbacks.
                NendBridge.invokeMethod(ad.getClass(), ad, "loadAd", null, null);
            } catch (IllegalArgumentException e) {
                Logger.logException(e.getMessage(), e);
            }
        }
    }

    /**
     * Called only from onTimeout when nothing loaded: every id is reported with AD_STOCK_OUT's
     * name as its reason, but only while an activity is still set.
     */
    private static void release() {
        if (activity != null) {
            Context applicationContext = activity.getApplicationContext();

            for (int i = 0; i < adIds.length; i++) {
                final String id = adIds[i];
                BackgroundExecutor.getExecutor().submit(new Runnable() {
                    public void run() {
                        try {
                            ApiClient apiClient = ApiClient.getInstance(applicationContext);

                            ZoneData zoneData = ReflectionUtils.getZoneData(id, AdsConfig.ZoneLookupType.NEND);
                            if (zoneData != null) {
                                apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.NEND, AdsConfig.getInstance().getVideoAdsNendId(), zoneData.nendId, AdStatus.AD_STOCK_OUT.toString());
                            }
                        } catch (IOException ignored) {
                        } catch (NoSuchAlgorithmException ignored) {
                        } catch (InvalidKeyException ignored) {}
                    }
                });
            }
        }

        // Media type resolution is handed back to JalveVik before the slots are dropped.
        JalveVik.resolveMediaType();

        activity = null;
        for (int i = 0; i < adSlots.size(); i++) {
            adSlots.get(i).adObject = null;
        }
        adSlots = null;
    }

    /**
     * Pays once both flags allow it, in either order: a reward during playback waits until
     * handleClosed sets rewardReady, while one after the close pays at once; rewarded is reset so
     * each reward pays only once.
     */
    private static void grantRewardIfReady() {
        if (rewardReady && rewarded) {
            listener.onVideoAdsReward(true);
            rewarded = false;
        }
    }

    /**
     * Video needs API level 16 or above; the warning is logged on every call that returns false.
     */
    private static boolean isVideoSupported() {
        boolean supported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
        if (!supported) {
            Logger.logWarning("Video ads is not supported before API Level 16.");
        }

        return supported;
    }

    /**
     * Interstitial callbacks; onClosed receives the slot whose ad object handleClosed reloads.
     */
    public static interface NendAdsInterstitialListener {
        public void onLoaded(ZoneData zoneData);

        public void onFailedToLoad(ZoneData zoneData, int errorCode);

        public void onShown(ZoneData zoneData);

        public void onClosed(ZoneData zoneData, AdSlot slot);
    }

    /**
     * The same callbacks as the interstitial listener, plus onRewarded, which handles the reward
     * and defers payout until the ad has closed.
     */
    public static interface NendAdsRewardListener {
        public void onRewarded(ZoneData zoneData);

        public void onLoaded(ZoneData zoneData);

        public void onFailedToLoad(ZoneData zoneData, int errorCode);

        public void onShown(ZoneData zoneData);

        public void onClosed(ZoneData zoneData, AdSlot slot);
    }
}
