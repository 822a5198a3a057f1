package jp.evvetro.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.obfuscated.storage.RegistrationStore;
import jp.evvetro.android.obfuscated.storage.ServiceStatus;
import jp.evvetro.android.obfuscated.core.ConversionUrlManager;
import jp.evvetro.android.obfuscated.core.SdkEngine;
import jp.evvetro.android.obfuscated.conversion.ConversionGuard;
import jp.evvetro.android.obfuscated.conversion.TokenHasher;

/**
 * EvveTro SDK の各種サービスの開始・停止、及び状態の確認を行うManagerです。
 */
public final class PPSDKManager {

    /**
     * 申請したappIdを使って、EvveTroSDKのサービスを開始します。
     * @param context = Context
     * @param appId = AppIDを指定します
     * @param listener = サービス開始時の callBack を処理するリスナーです
     */
    public static void serviceStartWithAppId(Context context, String appId, PPSDKManagerListener listener) {
        // delegate to SdkEngine
        SdkEngine.getInstance().serviceStartWithAppId(context, appId, listener);
    }


    /**
     * tag付きのNotification送信を行います。
     * @param context = Context
     * @param arrayTags = 配信時に指定するtagを渡します
     * @param listener = 配信処理が完了したことを通知するリスナーです
     */
    public static void sendTagNotification(Context context, PPTagInf arrayTags, PPNotificationListener listener) {
        // delegate to SdkEngine
        SdkEngine.getInstance().sendTagNotification(context, arrayTags, listener);
    }


    /**
     * 指定のコンテキストに対するProfilePassportSDKのサービス状態を確認します
     * @param context = Context
     * @return true: サービス起動中
     */
    public static boolean isServiceStarted(Context context) {
        // delegate to ServiceStatus
        return ServiceStatus.isServiceStarted(context);
    }
    
    /**
     * EvveTroSDKの現在の状態を停止状態に変更します
     * @param context = Context
     */
    public static void serviceStop(Context context) {
        // delegate to SdkEngine
        SdkEngine.getInstance().serviceStop(context);
    }


    /**
     * Wi-Fi用の呼び出し通知を行います
     * @param context = Context
     * @param value = 通知処理に渡す文字列
     * @param listener = 処理結果を受け取るリスナーです
     */
    public static void callNotificationForWifi(Context context, String value, PPSDKManagerListener listener) {
        // delegate to SdkEngine
        SdkEngine.getInstance().callNotificationForWifi(context, value, listener);
    }


    /**
     * アプリの通知がクリックされたことをProfilePassportSDKに伝えます
     * @param context = Context
     * @param extra = 通知から受け取った文字列を渡します
     * @param listener = 処理結果を受け取るリスナーです
     */
    public static void didClickUserAppNotification(Context context, String extra, PPSDKClickUserAppNotificationListener listener) {
        // delegate to SdkEngine
        SdkEngine.getInstance().clickUserAppNotification(context, extra, listener);
    }


    /**
     * アプリからConversionを発行します。
     * @param context = Context
     * @param url = コールバックURLを指定します
     * @return 処理結果
     */
    public static boolean openConversionUrlWithCallbackUrl(Context context, String url) {
        // delegate to ConversionUrlManager
        return ConversionUrlManager.getInstance().openConversionUrl(context, url, null);
    }
    /**
     * Same as the two-argument overload, but passes the caller's extra key/value map on to the
     * conversion URL builder instead of null.
     */
    public static boolean openConversionUrlWithCallbackUrl(Context context, String url, HashMap<String, String> info) {
        // delegate to ConversionUrlManager
        return ConversionUrlManager.getInstance().openConversionUrl(context, url, info);
    }

    /**
     * アプリからConversionを一度だけ発行します。
     * @param context = Context
     * @param url = コールバックURLを指定します
     * @return 処理結果
     */
    public static boolean openConversionUrlOnceWithCallbackUrl(Context context, String url) {
        // delegate to ConversionUrlManager
        return ConversionUrlManager.getInstance().openConversionUrlOnce(context, url, null);
    }
    /**
     * Same as the two-argument once-only overload, but forwards the extra key/value map instead of
     * null.
     */
    public static boolean openConversionUrlOnceWithCallbackUrl(Context context, String url, HashMap<String, String> info) {
        // delegate to ConversionUrlManager
        return ConversionUrlManager.getInstance().openConversionUrlOnce(context, url, info);
    }


    /**
     * アプリからConversion用のURLだけを取得します。<br>
     * @param url = コールバックURLを渡します
     * @return Conversionを送信する為のURL
     */
    public static String getConversionUrlWithCallbackUrl(Context context, String url) {
        // delegate to ConversionUrlManager
        return ConversionUrlManager.getInstance().getConversionUrl(context, url, null);
    }
    /**
     * Same as the two-argument overload, but forwards the extra key/value map instead of null when
     * building the URL.
     */
    public static String getConversionUrlWithCallbackUrl(Context context, String url, HashMap<String, String> info) {
        // delegate to ConversionUrlManager
        return ConversionUrlManager.getInstance().getConversionUrl(context, url, info);
    }

    /**
     * Profile Passport が生成するユーザー単位の識別子を返します
     * @return PPUUID
     */
    public static String getPPUUID(Context context) {
        // The return value is discarded; the call is made only so the engine singleton exists
        // before the stored identifier is read.
        SdkEngine.getInstance();
        return RegistrationStore.getPPUUID(context);
    }


    /**
     * GeofenceServiceが起動されているかを返す
     * @param context = Context
     * @return true: 起動中、false: 停止中
     */
    public static boolean isGeoAreaStarted(Context context) {
        return ServiceStatus.isGeoAreaStarted(context);
    }


    /**
     * GeofenceServiceを開始する
     * @param context = Context
     */
    public static void startGeofenceMonitoring(Context context) {
        SdkEngine.getInstance().startGeofenceMonitoring(context);
    }


    /**
     * GeofenceServiceを停止する
     * @param context = Context
     */
    public static void stopGeofenceMonitoring(Context context) {
        SdkEngine.getInstance().stopGeofenceMonitoring(context);
    }

    /**
     * GCMのSenderIDを登録します
     * @param context = Context
     * @param receivers = KeyにSenderID、ValueにBroadcastReceiverのClassを渡します
     */
    public static void registerSenderIdOfGCM(@NonNull Context context, @NonNull HashMap<String, Class<? extends BroadcastReceiver>> receivers) {
        SdkEngine.getInstance().registerSenderIdOfGCM(context, receivers);
    }


    /**
     * GCMのSenderIDの登録を解除します
     * @param context = Context
     * @param senderIds = 解除するSenderIDのリストを渡します
     */
    public static void unregisterSenderIdOfGCM(@NonNull Context context, @NonNull List<String> senderIds) {
        SdkEngine.getInstance().unregisterSenderIdOfGCM(context, senderIds);
    }


    /**
     * Beaconの検知サービスを開始する
     * @param context = Context
     */
    public static void startBeaconDetection(Context context) {
        SdkEngine.getInstance().startBeaconDetection(context);
    }


    /**
     * Beaconの検知サービスを停止する
     * @param context = Context
     */
    public static void stopBeaconDetection(Context context) {
        SdkEngine.getInstance().stopBeaconDetection(context);
    }


    /**
     * Beaconの検知サービスの状態を返す
     * @param context = Context
     * @return true: 起動中、false: 停止中
     */
    public static boolean isBeaconStarted(Context context) {
        return ServiceStatus.isBeaconStarted(context);
    }
    

    /**
     * Wi-Fiの検知サービスを開始する
     * @param context = Context
     */
    public static void startWifiDetection(Context context) {
        SdkEngine.getInstance().startWifiDetection(context);
    }


    /**
     * Wi-Fiの検知サービスを停止する
     * @param context = Context
     */
    public static void stopWifiDetection(Context context) {
        SdkEngine.getInstance().stopWifiDetection(context);
    }


    /**
     * Wi-Fiの検知サービスのステータスを返す
     * @param context = Context
     * @return true: 起動中、false: 停止中
     */
    public static boolean isWifiStarted(Context context) {
        return ServiceStatus.isWifiStarted(context);
    }
    


    /**
     * 起動時のIntentのURLがConversion用のものかチェックします。
     * URLのパラメータ "t" を保存済みtokenから作った値と照合します。
     * @param context
     * @param intent
     * @return true:有効、false:無効
     */
    public static boolean validateConversionWithApplicationOpenUrl(Context context, Intent intent) {

        // The returned instance is unused; the call only ensures the conversion manager singleton
        // has been created before the check runs.
        ConversionUrlManager.getInstance();

        // Starts as true so that a conversion already marked as sent keeps reporting success
        // without rechecking the token.
        boolean result = true;
        // Without an intent carrying a data URI there is nothing to check, so the result is false.
        if (intent != null && intent.getData() != null) {
            // The constructed object is discarded; only the static sent-check below is used.
            new ConversionGuard();
            // 送信済みの場合は true のまま返す
            if (!ConversionGuard.isConversionSent(context)) {
                // tokenチェック
                String rawToken = context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE)
                        .getString("pp_latest_token_for_conversion", "");
                // No stored token means no conversion was issued from this device, so any incoming
                // URL is rejected.
                if (TextUtils.isEmpty(rawToken)) {
                    result = false;
                } else {
                    boolean tokenMatched;
                    // This repeats the outer null check, so this branch can only be reached with a
                    // non-null data URI.
                    if (intent != null && intent.getData() != null) {
                        String token = intent.getData().getQueryParameter("t");
                        // The "t" query parameter must equal the hash of the stored token, not the
                        // raw token itself; a missing parameter fails the match.
                        tokenMatched = token != null && rawToken != null
                                && TokenHasher.hash(rawToken).equals(token);
                    } else {
                        tokenMatched = false;
                    }
                    if (!tokenMatched) {
                        result = false;
                    } else {
                        // 送信済みに登録
                        SharedPreferences.Editor editor = context.getSharedPreferences("pp_ad_manager.cfg", Context.MODE_PRIVATE).edit();
                        // Marking the conversion as sent makes later calls return true at once, so
                        // a matching URL is only checked once.
                        editor.putBoolean("pp_is_sent_conversion_correct", true);
                        // commit writes synchronously, so the sent flag is on disk before the
                        // method returns.
                        editor.commit();
                    }
                }
            }
        } else {
            result = false;
        }

       // Returns false for a missing URI, a missing stored token or a token mismatch; otherwise
       // returns true.
       return result;
    }
}
