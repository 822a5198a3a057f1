/*
 * Static entry point of the SDK. connect resets logging, stores the caller's activity,
 * credentials, zone ids and listener in static fields, and delegates to ConnectionManager. After a
 * successful handshake, applyConnectResponse fills AdsConfig and stores the current network key in
 * mediaType. If that key is UNKNOWN, resolveMediaType steps the AdsConfig cursor forward until it
 * reaches a known key or NONE. A known key leads to loadAdNetworks, which passes each zone's id
 * for that network to the matching wrapper. isReady, showInterstitial and showReward dispatch on
 * mediaType and need a completed connect.
 */
package jp.jalvevik.sdk;

import android.app.Activity;
import android.content.Context;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.jalvevik.sdk.util.BackgroundExecutor;
import jp.jalvevik.sdk.util.Logger;

/**
 * NoavVideoAds SDK (Android用)
 *  各広告に関するapiを内包する。
 */
public final class JalveVik {
	// 定数
	/**
	 * VideoAdsのSDKバージョン
	 */
	public static final String VERSION = "1.2.0";

	/**
	 * SDKタイプ: Android
	 * android からSDK connectする際、このtypeを指定します
	 */
	public static final int TYPE_ANDROID = 0;

	/**
	 * SDKタイプ: Unity
	 * unityからSDK connectする際、このtypeを指定します
	 */
	public static final int TYPE_UNITY = 1;

	/**
	 * ON/OFFフラグ デバッグモード。
	 */
	/* package */static boolean debug = false;

	// -----
	// connect時に設定する情報
	private static Context context = null;
	private static Activity activity = null;
	private static JalveVikListener listener = null;
	/**
	 * Network chosen after connect; null until applyConnectResponse assigns it, and every dispatch
	 * switch below reads it.
	 */
	private static AdsConfig.AdNetworkKey mediaType = null;
	private static List<String> zoneIds = null;
	private static String appId = null;
	private static String appKey = null;
	private static String lastErrorMessage = null;

	// -----
	// デバッグモード時に設定する情報
	private static boolean testDevice = false;
	/**
	 * Holds setTestDevice's country argument; only the GPA branch of loadAdNetworks passes it on,
	 * as a test device.
	 */
	private static String testDeviceId = null;

	/**
	 * 外部生成禁止
	 */
	private JalveVik() {
	}

	/**
	 * SDK初期化処理
	 */
	private static void initSdk() {
		// ログ出力処理を初期化
		Logger.setFilter(new Logger.LogGate() {
			// Debug-level output is always suppressed; standard output follows the debug flag at
			// the moment each message is logged.
			@Override
			public boolean allowsDebug() {
				return false;
			}

			@Override
			public boolean allowsStandard() {
				return debug;
			}
		});
		Logger.setTag("VideoAdsSdk");

		// Backgroundタスクを初期化
		BackgroundExecutor.resetThreadCount();

	}

	/**
	 * AdsConfigの配列に、mediaTypeが入っているので、順に取得する
	 * AdsConfig.mediaType
	 */
	/* package */static void resolveMediaType() {
		// Called only when the current key is UNKNOWN, so the cursor advances before the first
		// read; the loop ends because getMediaType returns NONE once the cursor reaches the key
		// count. Example: with keys ["x","y",k] where k is known, cursor 1 gives UNKNOWN, cursor 2
		// gives k, and loadAdNetworks runs; with keys ["x"] alone, cursor 1 gives NONE.
		do {
			AdsConfig.getInstance().addMediaCount();
		} while ((mediaType = AdsConfig.getInstance().getMediaType()) == AdsConfig.AdNetworkKey.UNKNOWN);

		// 上記まで全ての広告が再生不可だった場合
		if (mediaType == AdsConfig.AdNetworkKey.NONE) {
			// リスナーのonVideoAdsAvailabilityChangeに、全配信にたいして再生不可を戻す
			for (int i = 0; i < zoneIds.size(); i++) {
				listener.onVideoAdsAvailabilityChange( zoneIds.get(i), false);
			}
			return;
		}

		// それ以外の場合、各広告setupを実行
		loadAdNetworks();
	}

	/**
	 * last error message を設定する
	 * @param message new error message
	 */
	/* package */static void setLastErrorMessage(String message) {
		lastErrorMessage = message;
	}

	/**
	 * ConnectionManagerからレスポンス情報を設定する
	 * @param respDeliveryRatio delivery_ratio
	 * @param respDeliveryZone delivery_zone
	 */
	/* package */static void applyConnectResponse(final String respDeliveryRatio, final String respDeliveryZone) {
		// Called on the main thread from ConnectionManager.onConnectSuccess, so isConnect is
		// already true when loadAdNetworks checks it.
		try {
			// 配信ZoneIDのリストと、配信状況のリストを作成
			// delivery_ratio を JSONArray へ
			JSONArray media = new JSONArray(respDeliveryRatio);
			// delivery_zone を JSONObject へ
			JSONObject zone = new JSONObject(respDeliveryZone);
			AdsConfig.getInstance().createDataList(appId, zoneIds, media, zone);

			// Reads the cursor's current entry, so a first key that no constant matches gives
			// UNKNOWN and an empty delivery_ratio array gives NONE.
			mediaType = AdsConfig.getInstance().getMediaType();
		} catch (JSONException e) {
			// json エラーっぽい
			if (listener != null) {
				Logger.logInfo(e.getMessage());
				listener.onConnectFailed(ConnectError.NETWORK);
				return;
			}
		}

		// レスポンスが正常だった場合でも、配信zoneに配信できるメディアが存在しない場合。
		if (mediaType == AdsConfig.AdNetworkKey.UNKNOWN) {
			// 各広告媒体が順に再生出来るかどうか判断する
			resolveMediaType();
			return;
		}
		// 各広告のsetup処理を行う
		loadAdNetworks();
	}

	/**
	 * デバッグモードかどうかを返却する
	 */
	static boolean isTestDevice() {
		return testDevice;
	}

	/**
	 * 動画広告neia初期化処理。
	 * @param activity アプリケーションのActivityを渡して下さい
	 * @param appId Publisher ID
	 * @param appKey Publisher Key
	 * @param zoneIds 動画広告を有効にするゾーンIDのリスト
	 * @param listener VideoAdsのコールバックを受け取るリスナーを登録
	 * @param sdkType is TYPE_ANDROID or TYPE_UNITY
	 */
	public static void connect(Activity activity, String appId, String appKey, List<String> zoneIds, JalveVikListener listener, int sdkType) {

		// SDK初期化
		initSdk();

		// The application context, not the activity, is handed to the singleton, which keeps the
		// first one it receives.
		ConnectionManager  connectionManager = ConnectionManager.getInstance(activity.getApplicationContext());

		// すでにconnect済みなら早期return
		if (connectionManager.isConnect()) {
			Logger.logDebug("Already connected.");
			return;
		}
		if (connectionManager.isConnecting()) {
			return;
		}
		// --- trying connect with ConnectionManager ---

		JalveVik.activity = activity;
		// These fields are written only after both guards pass, so a repeated call during or after
		// a connection keeps the first call's activity, listener and zone ids.
		JalveVik.appKey = appKey;
		JalveVik.listener = listener;
		JalveVik.context = activity.getApplicationContext();
		JalveVik.appId = appId;
		JalveVik.zoneIds = zoneIds;

		connectionManager.connect(activity, appId, appKey, zoneIds, listener, sdkType);
	}

	/**
	 * Returns silently with a debug log unless isConnect is true and AdsConfig has a zone list;
	 * that list stays null until createDataList runs.
	 */
	private static void loadAdNetworks() {
		List<ZoneData> zoneDataList;

		// connect まだな場合
		if (!ConnectionManager.getInstance(context).isConnect()) {
	        Logger.logDebug("call first connect.");
	        return;
		}

		// 設定済みの状態じゃない場合
		zoneDataList = AdsConfig.getInstance().getJalveVikDataList();
		if (zoneDataList  == null) {
	        Logger.logDebug("call first connect.");
	        return;
		}

		// Each case builds an array holding each zone's id for that network, in zone-list order.
		// Some cases also pass the requested zone count, which can exceed the array length. Test
		// mode is applied before initialisation in most cases and after it in one. UNKNOWN and
		// NONE have no case, so nothing loads for them.
		switch (mediaType) {
			case MAIO:{
				if (testDevice) {
					JalveVikMaio.setTestMode(testDevice);
				}
				String[] zoneIdList = new String[zoneDataList.size()];
				for (int i = 0; i < zoneDataList.size(); i++) {
					zoneIdList[i] = zoneDataList.get(i).maioId;
				}
				JalveVikMaio.initialize(activity, AdsConfig.getInstance().getVideoAdsMaioId(), listener, zoneIdList);
				break;
			}
			case GPA: {
				if (testDevice) {
					JalveVikGlossom.addTestDevice(testDeviceId);
				}
				String[] zoneIdList = new String[zoneDataList.size()];
				for (int i = 0; i < zoneDataList.size(); i++) {
					zoneIdList[i] = zoneDataList.get(i).gpaId;
				}
				JalveVikGlossom.start(activity, AdsConfig.getInstance().getVideoAdsGpaId(), zoneIdList, listener, zoneIds.size());
				break;
			}
			case NEND: {
				String[] zoneIdList = new String[zoneDataList.size()];
				for (int i = 0; i < zoneDataList.size(); i++) {
					zoneIdList[i] = zoneDataList.get(i).nendId;
				}
				JalveVikNend.loadAds(activity, listener, zoneIdList);
				break;
			}
			case ADCOLONY: {
				String[] zoneIdList = new String[zoneDataList.size()];
				for (int i = 0; i < zoneDataList.size(); i++) {
					zoneIdList[i] = zoneDataList.get(i).adColonyId;
				}
				JalveVikAdColony.init(activity, AdsConfig.getInstance().getVideoAdsAdColonyId(), zoneIdList, listener, zoneIds.size());
				if (testDevice) {
					JalveVikAdColony.setTestMode(testDevice);
				}
				break;
			}
			case APPLOVIN: {
				String[] zoneIdList = new String[zoneDataList.size()];
				for (int i = 0; i < zoneDataList.size(); i++) {
					zoneIdList[i] = zoneDataList.get(i).appLovinId;
				}
				JalveVikAppLovin.start(activity, AdsConfig.getInstance().getVideoAdsAppLovinId(), zoneIdList, listener, zoneIds.size(), testDevice);
				break;
			}
		}
	}

	//-----
	// API

	/**
	 * runningになっているmediaの再生可/不可のチェックを行う。(setupまで終わっている前提)
	 * @param zoneId zoneID
	 * @return 再生可/不可を返す
	 */
	public static boolean isReady(final String zoneId) {
		// Stays false when mediaType matches no case; context is set only by connect, so the check
		// below also catches calls made before any connect.
		boolean result = false;

		// connected
		if (context == null ||
			!ConnectionManager.getInstance(context).isConnect()) {
	        Logger.logDebug("call first connect.");
			return false;
		}

		switch (mediaType) {
			case MAIO:
				result = JalveVikMaio.isAdReady(zoneId);
				break;
			case GPA:
				result = JalveVikGlossom.isAdAvailable(zoneId);
				break;
			case NEND:
				result = JalveVikNend.isReady(zoneId);
				break;
			case ADCOLONY:
				result = JalveVikAdColony.isAdAvailable(zoneId);
				break;
			case APPLOVIN:
				result = JalveVikAppLovin.isAdAvailable(zoneId);
				break;
		}
		return result;
	}

    /**
     * デバッグモードの設定を行う。
     * このメソッドは、JalveVik.connect()呼び出し前に設定する
     * @param enabled デバッグモードにするかどうかを設定
     * @param country 配信される国
     */
	public static void setTestDevice(boolean enabled, String country) {
		// Read when connect runs and when networks load, so it must be set before connect to take
		// effect.
		testDevice = enabled;
		testDeviceId = country;
	}

	/**
	 * VideoAdsのinterstitialを再生する。
	 * videoAds.isReadyがtrueのときにこのメソッドを呼んでください。
	 * @params zoneId ゾーンID
	 */
	public static void showInterstitial(String zoneId) {
		// connected
		if (context == null ||
			!ConnectionManager.getInstance(context).isConnect()) {
	        Logger.logDebug("call first connect.");
			return;
		}

		// zoneIdの存在チェック
		ZoneData zoneData = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
		// The zone must exist and be an interstitial zone; a reward zone id is rejected here and
		// has to go through showReward.
		if (zoneData == null || zoneData.getAdType() != AdsConfig.AdType.INTERSTITIAL) {
	        Logger.logError("Invalid zoneId");
	        return;
		}

		// 直接コールするように
		switch (mediaType) {
			case MAIO:
				JalveVikMaio.showAd(zoneId);
				break;
			case GPA:
				JalveVikGlossom.showAd(activity, zoneId, listener);
				break;
			case NEND:
				JalveVikNend.showAd(zoneId);
				break;
			case ADCOLONY:
				JalveVikAdColony.playVideoAd(zoneId);
				break;
			case APPLOVIN:
				JalveVikAppLovin.showInterstitial(zoneId);
				break;
		}
	}

	/**
	 * VideoAdsのreward動画を再生する。
	 * このメソッドはvideoAds.isReadyがtrueのときにコールしてください。
	 * @params zoneId ゾーンID
	 */
	public static void showReward(String zoneId) {
		// connected
		if (context == null ||
			!ConnectionManager.getInstance(context).isConnect()) {
	        Logger.logDebug("call first connect.");
			return;
		}

		// zoneIdの存在チェック
		ZoneData zoneData = ReflectionUtils.getZoneData(zoneId, AdsConfig.ZoneLookupType.JALVEVIK);
		// Same check as showInterstitial but accepts only REWARD; a zone whose type number matched
		// no constant has a null type and is rejected by both.
		if (zoneData == null || zoneData.getAdType() != AdsConfig.AdType.REWARD) {
	        Logger.logError("Invalid zoneId");
	        return;
		}

		// 直接コールするように
		switch (mediaType) {
			case MAIO:
				JalveVikMaio.showAd(zoneId);
				break;
			case GPA:
				JalveVikGlossom.playAd(activity, zoneId, listener);
				break;
			case NEND:
				JalveVikNend.showAd(zoneId);
				break;
			case ADCOLONY:
				JalveVikAdColony.showVideoAd(zoneId);
				break;
			case APPLOVIN:
				JalveVikAppLovin.showAd(zoneId);
				break;
		}
	}

	/**
	 * last error messageを取得する
	 * @return last error message
	 */
	public static String getLastErrorMessage() {return lastErrorMessage;}

	/**
	 * 動画広告SDKバージョンを返す
	 * @return 動画広告SDKバージョン
	 */
	public static String getVersion() {
		return VERSION;
	}

	/**
	 * 動画広告neiaに接続をしたかどうかを返す
	 * @return 動画広告neiaに接続をしたかどうか
	 */
	public static boolean isConnect() {
		// connect前
		if (context == null) {
	        Logger.logDebug("call first connect.");
			return false;
		}
		// Reports only the connected flag, so a connection still in progress returns false.
		return ConnectionManager.getInstance(context).isConnect();
	}
}
