/*
 * Bridges a video-ad SDK, reached through MaioBridge, to the app's JalveVikListener by mapping
 * network zone IDs to ZoneData and forwarding open, close, reward and availability events.
 * initialize must run first: it stores the listener, context and zone list, starts a 20-second
 * timeout and registers the event callbacks. The timeout and the availability callback share the
 * static flags and the availableAds map to decide which zones to report unavailable, or whether to
 * fall back through JalveVik.resolveMediaType. Reporting requests run on BackgroundExecutor, and
 * their exceptions are dropped.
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

final class JalveVikMaio {

	/**
	 * Runs handleTimeout 20 seconds after initialize.
	 */
	private static final Handler handler = new Handler();
	private static String[] adIds;
	private static JalveVikListener listener;
	private static boolean rewardPending;
	/**
	 * Stays true from initialize until the first availability change reaches the listener;
	 * together with timedOut it tells whether any zone became showable in time.
	 */
	private static boolean initPending;
	private static boolean timedOut;
	/**
	 * Holds the zone IDs reported showable before the timeout; stays null until the first one
	 * arrives, and is cleared by handleTimeout.
	 */
	private static LinkedHashMap<String, Boolean> availableAds;
	static Context appContext;

	/**
	 * Returns an empty string when the SDK is absent or reports a null version, so callers never
	 * get null.
	 */
	public static String getMaioSdkVersion() {
		if (!MaioBridge.isSdkAvailable()) {
			return "";
		}
		String version = MaioBridge.getSdkVersion();
		return version == null ? "" : version;
	}

	public static void initialize(final Activity activity, final String mediaId,
			final JalveVikListener listener, final String[] zoneIds) {
		// Below API 16 or without the SDK, control passes to the next media type instead of
		// waiting for the timeout.
		if (!isVideoAdsSupported() || !MaioBridge.isSdkAvailable()) {
			JalveVik.resolveMediaType();
			return;
		}

		JalveVikMaio.listener = listener;
		appContext = activity.getApplicationContext();
		adIds = zoneIds;

		// Scheduled before MaioBridge.initialize so the fallback fires even if no availability
		// callback ever arrives.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				handleTimeout();
			}
		}, 20000L);
		initPending = true;

		MaioBridge.initialize(activity, mediaId, new MaioAdsListener() {

			@Override
			public void onStartedAd(String zoneId) {
			}

			@Override
			public void onOpenAd(String zoneId) {
				// Events for zones without a ZoneData mapping are ignored; the listener receives
				// the mapped zone ID, not the network's.
				ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.MAIO);
				if (zone == null) {
					return;
				}
				listener.onVideoAdsOpen(zone.zoneId);
			}

			@Override
			public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
				// Rewarded only for a full, unskipped view: playtime 30 with duration 30 gives
				// true, playtime 29 gives false.
				rewardPending = !(skipped || playtime < duration);
			}

			@Override
			public void onFailed(final AdStatus status, final String zoneId) {
				// Stock-out failures are not reported here; only other statuses are sent, with the
				// status name.
				if (status != AdStatus.AD_STOCK_OUT) {
					BackgroundExecutor.getExecutor().submit(new Runnable() {
						@Override
						public void run() {
							try {
								ApiClient.getInstance(activity.getApplicationContext()).createNoStockRequest(
										AdsConfig.AdNetworkKey.MAIO, AdsConfig.getInstance().getVideoAdsMaioId(), zoneId,
										status.toString());
							} catch (IOException e) {
								// ignore
							} catch (NoSuchAlgorithmException e) {
								// ignore
							} catch (InvalidKeyException e) {
								// ignore
							}
						}
					});
				}
			}

			@Override
			public void onClosedAd(final String zoneId) {
				ZoneData zoneData = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.MAIO);
				if (zoneData == null) {
					return;
				}
				listener.onVideoAdsClose(zoneData.zoneId);

				// Reward is reported once per close for reward zones, then reset so a later close
				// cannot reuse it.
				if (zoneData.getAdType() == AdsConfig.AdType.REWARD) {
					listener.onVideoAdsReward(rewardPending);
					rewardPending = false;
				}

				final String maioId = zoneData.maioId;

				// createPlayEndRequest
				BackgroundExecutor.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						try {
							ApiClient apiClient = ApiClient.getInstance(activity.getApplicationContext());
							apiClient.createPlayEndRequest(AdsConfig.AdNetworkKey.MAIO, AdsConfig.getInstance()
									.getVideoAdsMaioId(), maioId);
						} catch (IOException e) {
							// ignore
						} catch (NoSuchAlgorithmException e) {
							// ignore
						} catch (InvalidKeyException e) {
							// ignore
						}
					}
				});
			}

			@Override
			public void onClickedAd(String zoneId) {
			}

			@Override
			public void onChangedCanShow(String zoneId, boolean isAvailable) {
				// After the timeout, if nothing was ever reported showable, late availability
				// events are dropped, since the fallback has already run.
				if (initPending && timedOut) {
					return;
				}
				ZoneData zone = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.MAIO);
				if (zone == null) {
					return;
				}

				// Before the timeout only positive reports are recorded and forwarded; after it,
				// both true and false pass straight through.
				if (!timedOut) {
					if (!isAvailable) {
						return;
					}
					if (availableAds == null) {
						availableAds = new LinkedHashMap<String, Boolean>();
					}
					availableAds.put(zoneId, isAvailable);
				}
				initPending = false;
				listener.onVideoAdsAvailabilityChange(zone.zoneId, isAvailable);
			}
		});
	}

	public static void setTestMode(boolean enabled) {
		if (!isVideoAdsSupported()) {
			return;
		}

		MaioBridge.setTestMode(enabled);
	}

	/**
	 * Takes the app-side zone ID and checks readiness with the mapped network ID; false when
	 * unmapped or below API 16.
	 */
	public static boolean isAdReady(String id) {
		ZoneData zone = ReflectionUtils.getZoneData(id, AdsConfig.ZoneLookupType.JALVEVIK);
		if (zone == null) {
			return false;
		}
		return isVideoAdsSupported() && MaioBridge.canShow(zone.maioId);
	}

	/**
	 * Does nothing when the zone is unmapped or the API level is too low.
	 */
	public static void showAd(String id) {
		if (!isVideoAdsSupported()) {
			return;
		}
		ZoneData zone = ReflectionUtils.getZoneData(id, AdsConfig.ZoneLookupType.JALVEVIK);
		if (zone == null) {
			return;
		}
		MaioBridge.showAd(zone.maioId);
	}

	/**
	 * Sets timedOut first so onChangedCanShow switches to forwarding every event.
	 */
	private static void handleTimeout() {
		timedOut = true;

		// If some zones became showable, each listed zone that did not gets a false availability
		// event; e.g. with zones A and B and only A reported, B is sent false.
		if (availableAds != null) {
			for (int i = 0; i < adIds.length; i++) {
				if (!availableAds.containsKey(adIds[i])) {
					final ZoneData zone = ReflectionUtils.getZoneData(adIds[i], AdsConfig.ZoneLookupType.MAIO);
					if (zone != null && listener != null) {
						listener.onVideoAdsAvailabilityChange(zone.zoneId, false);
					}

				}
			}
			availableAds.clear();
			availableAds = null;
		} else {
			// The tasks keep their own reference, since appContext is cleared below.
			final Context taskContext = appContext;
			// With no zone showable in time, each zone is reported as stock-out and the next media
			// type is tried.
			for (int i = 0; i < adIds.length; i++) {
				final String id = adIds[i];
				BackgroundExecutor.getExecutor().submit(new Runnable() {
					@Override
					public void run() {
						try {
							ApiClient apiClient = ApiClient.getInstance(taskContext);
							ZoneData zone = ReflectionUtils.getZoneData(id, AdsConfig.ZoneLookupType.MAIO);
							if (zone != null) {
								apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.MAIO, AdsConfig.getInstance()
										.getVideoAdsMaioId(), zone.maioId, AdStatus.AD_STOCK_OUT.toString());
							}
						} catch (IOException e) {
							// ignore
						} catch (NoSuchAlgorithmException e) {
							// ignore
						} catch (InvalidKeyException e) {
							// ignore
						}
					}
				});
			}
			JalveVik.resolveMediaType();
		}
		appContext = null;
	}

	/**
	 * Sends a stock-out report for every zone in adIds and then falls back to the next media type.
	 */
	private static void markAllStockOut() {
		for (int i = 0; i < adIds.length; i++) {
			final String id = adIds[i];
			BackgroundExecutor.getExecutor().submit(new Runnable() {
				@Override
				public void run() {
					try {
						ApiClient apiClient = ApiClient.getInstance(appContext);
						ZoneData zone = ReflectionUtils.getZoneData(id, AdsConfig.ZoneLookupType.MAIO);
						if (zone != null) {
							apiClient.createNoStockRequest(AdsConfig.AdNetworkKey.MAIO, AdsConfig.getInstance()
									.getVideoAdsMaioId(), zone.maioId, AdStatus.AD_STOCK_OUT.toString());
						}
					} catch (IOException e) {
						// ignore
					} catch (NoSuchAlgorithmException e) {
						// ignore
					} catch (InvalidKeyException e) {
						// ignore
					}
				}
			});
		}
		JalveVik.resolveMediaType();
	}

	/**
	 * JELLY_BEAN is API level 16; every public entry point except getMaioSdkVersion checks this
	 * first.
	 */
	private static boolean isVideoAdsSupported() {
		boolean result = android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
		if (!result) {
			Logger.logDebug("Video ads is not supported before API Level 16.");
		}
		return result;
	}

	/**
	 * Maio SDK の広告を出した場合に得られるイベントとの連携用のインターフェースです。動画広告表示時にこのリスナーを使用します。
	 * 
	 */
	public interface MaioAdsListener {

		/**
		 * 広告の表示可否が変化した際に呼び出されるコールバック。
		 * 
		 * @param zoneId ゾーンID
		 * @param canShow 表示可能な場合はtrue、表示できない場合はfalse
		 */
		public void onChangedCanShow(String zoneId, boolean canShow);

		/**
		 * 広告がクリックされた際に呼び出されるコールバック
		 * 
		 * @param zoneId ゾーンID
		 */
		public void onClickedAd(String zoneId);

		/**
		 * 広告が閉じられた際に呼び出されるコールバック
		 * 
		 * @param zoneId ゾーンID
		 */
		public void onClosedAd(String zoneId);

		/**
		 * エラーが発生した際に呼び出されるコールバック
		 * 
		 * @param code エラーの理由
		 * @param zoneId ゾーンID
		 */
		public void onFailed(AdStatus code, String zoneId);

		/**
		 * 広告の再生が終了した際に呼び出されるコールバック
		 * 
		 * @param playtime 再生時間
		 * @param skipped スキップされた場合はtrue
		 * @param duration 動画の長さ
		 * @param zoneId ゾーンID
		 */
		public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId);

		/**
		 * 広告が開かれた際に呼び出されるコールバック
		 * 
		 * @param zoneId ゾーンID
		 */
		public void onOpenAd(String zoneId);

		/**
		 * 広告再生が開始される際に呼び出されるコールバック
		 * 
		 * @param zoneId ゾーンID
		 */
		public void onStartedAd(String zoneId);
	}
}
