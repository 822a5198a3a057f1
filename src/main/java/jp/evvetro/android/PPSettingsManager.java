/*
 * Static entry points that validate and persist SDK settings. User segment values live in the
 * "pp_user_segments" preferences; the app value, custom ID and most tuning values are stored
 * through FeatureChecker. After a segment or app-value write that changes something, and after a
 * clear, a DataUploader is created and its upload is called. The Wi-Fi scan and log-flag setters
 * also push the new value into the running WifiScanManager right after storing it. No setter here
 * needs any other method to be called before it.
 */
package jp.evvetro.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;

import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.obfuscated.logging.ErrorLogger;
import jp.evvetro.android.obfuscated.storage.FeatureChecker;
import jp.evvetro.android.obfuscated.storage.UserDataStore;
import jp.evvetro.android.obfuscated.storage.UserSegmentStore;
import jp.evvetro.android.obfuscated.wifi.WifiScanManager;
import jp.evvetro.android.obfuscated.core.NotificationSettings;
import jp.evvetro.android.obfuscated.upload.DataUploader;

/**
 * EvveTroSDKの動作設定、SDK動作に関する情報を管理します
 */
public final class PPSettingsManager {

    /**
     * 属性情報を取得する
     * @param context = コンテキスト
     * @return 属性情報
     */
    public static HashMap<String, String> getUserDataHash(Context context) {
        return UserDataStore.getHash(context);
    }


    /**
     * 属性情報を設定する
     * @param context = コンテキスト（必須）
     * @param key = 属性キー（必須）
     * @param value = 属性値（nullを指定すると属性を削除）
     */
    public static void setUserDataWithKey(Context context, String key, String value) {

        // Checks run in this order: context, empty key, key characters, key length, then value
        // characters and value length. Each failure throws IllegalArgumentException before any
        // read or write, so a rejected call leaves the stored segments untouched.
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("User segment key is null or empty.");
        }
        // The pattern also matches an empty string, but the emptiness check above has already
        // rejected that case for keys; for example "age1" passes and "age_1" throws.
        if (!key.matches("^[0-9A-Za-z]*$")) {
            throw new IllegalArgumentException("User segment key can only use alphanumeric character.");
        }
        // The limit is inclusive: a 9-character key such as "abcdefghi" passes, while a
        // 10-character key throws.
        if (key.length() > 9) {
            throw new IllegalArgumentException("The length of user segment key is longer than 9.");
        }
        // A null value skips both checks because it means "delete this key". An empty string
        // passes both checks and is stored as a real value, not treated as a deletion.
        if (value != null) {
            if (!value.matches("^[0-9A-Za-z]*$")) {
                throw new IllegalArgumentException("User segment value can only use alphanumeric character.");
            }
            if (value.length() > 9) {
                throw new IllegalArgumentException("The length of user segment value is longer than 9.");
            }
        }


        // セグメント値取得
        String preValue = UserSegmentStore.getValue(context, "pp_user_segments", key);

        // 共に null ならアップロード不要
        if (value == null && preValue == null) {
            // Nothing is stored and nothing was being removed, so the method returns without
            // writing and without uploading.
            return;
        }
        // 前回と同じ場合はアップロード不要
        if (preValue != null) {
            // equals(null) is false, so a stored value followed by a null request falls through to
            // the delete branch. A missing previous value with a non-null request also falls
            // through and is saved.
            if (preValue.equals(value)) {
                return;
            }
        }

        // セグメント値保存
        if (value == null) {
            // セグメント値削除
            if (context != null && !TextUtils.isEmpty(key)) {
                // The key is removed directly from the same "pp_user_segments" preferences that
                // UserSegmentStore is given. commit writes synchronously, so the removal is on
                // disk before the upload below starts.
                SharedPreferences.Editor editor = context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE).edit();
                editor.remove(key);
                editor.commit();
            }
        } else {
            // セグメント値保存
            UserSegmentStore.setValue(context, "pp_user_segments", key, value);
        }

        // データをアップロード
        final DataUploader dataUploader = new DataUploader(context);
        // The new state is already persisted when upload is called. An IOException is passed to
        // ErrorLogger.logError and is not rethrown, so the caller cannot tell whether the upload
        // succeeded.
        try {
            dataUploader.upload();
        } catch (IOException e) {
            // エラーログ出力
            ErrorLogger.logError();
        }
    }


    /**
     * セグメント値を取得する
     * @param context = コンテキスト
     * @param key = セグメントキー
     * @return セグメント値
     */
    public static String getUserDataWithKey(Context context, String key) {
        // Reads from the same preferences name that setUserDataWithKey writes to, so a key removed
        // there comes back as whatever UserSegmentStore returns for a missing key.
        return UserSegmentStore.getValue(context, "pp_user_segments", key);
    }


    /**
     * セグメント情報を消去する
     * @param context = コンテキスト
     */
    public static void clearUserData(Context context) {
        // clear removes every key in "pp_user_segments". This includes every key written through
        // setUserDataWithKey, and commit writes it synchronously.
        if (context != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("pp_user_segments", Context.MODE_PRIVATE).edit();
            editor.clear();
            editor.commit();
        }

        // The upload is attempted even when nothing was stored before. An IOException is dropped
        // without logging, unlike in the setters.
        final DataUploader dataUploader = new DataUploader(context);
        try {
            dataUploader.upload();
        } catch (IOException e) {
            // 失敗は無視する
        }
    }


    /**
     * アプリ単位の値を設定します
     * @param context = コンテキスト
     * @param value = 値（128文字以内の英数文字）
     */
    public static void setAppValue(Context context, String value) {

        // The app value follows the same alphanumeric rule as segment values, but its limit is 128
        // characters inclusive; null passes and means the stored value is replaced by null.
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (value != null) {
            if (!value.matches("^[0-9A-Za-z]*$")) {
                throw new IllegalArgumentException("Value can only use alphanumeric character.");
            }
            if (value.length() > 128) {
                throw new IllegalArgumentException("Value is longger than 128.");
            }
        }

        // 前回の情報取得
        String preAppValue = FeatureChecker.getAppValue(context);

        // 共に null ならアップロード不要
        if (value == null && preAppValue == null) {
            // Both values are null, so there is nothing to change and no upload is made.
            return;
        }
        // 前回と同じ場合はアップロード不要
        if (preAppValue != null) {
            // An unchanged value returns early, so repeated calls with the same string cause no
            // upload. A non-null previous value with a null request still goes on to store null.
            if (preAppValue.equals(value)) {
                return;
            }
        }

        // 値を保存
        FeatureChecker.setAppValue(context, value);

        // データをアップロード
        final DataUploader dataUploader = new DataUploader(context);
        // FeatureChecker.setAppValue has already run, so the value stays saved even if this upload
        // throws IOException; the exception is logged through ErrorLogger.logError.
        try {
            dataUploader.upload();
        } catch (IOException e) {
            // エラーログ出力
            ErrorLogger.logError();
        }
    }


    /**
     * アプリ単位の値を取得します
     * @param context = コンテキスト
     * @return AppValue の文字列値
     */
    public static String getAppValue(Context context) {
        return FeatureChecker.getAppValue(context);
    }


    /**
     * カスタムID を保存します。
     * @param context = コンテキスト
     * @param customId = カスタムID（160文字以内）
     */
    public static void setCustomId(Context context, String customId) {
        // Only the length is checked here, up to 160 inclusive; any characters are accepted. null
        // is passed through to FeatureChecker. Unlike setAppValue, no upload is made after saving.
        if (context == null) {
            throw new IllegalArgumentException("Context is null.");
        }
        if (customId != null) {
            if (customId.length() > 160) {
                throw new IllegalArgumentException("CustomId is longger than 160.");
            }
        }
        // カスタムIDを保存
        FeatureChecker.setCustomId(context, customId);
    }
    public static String getCustomId(Context context) {
        return FeatureChecker.getCustomId(context);
    }



    /**
     * エリアログに詳細位置パラメータを付加するかを設定します
     * @param context = コンテキスト
     * @param flag true:付加する false:付加しない
     */
    public static void setFlagForAddDetailLocParamToAreaLog(Context context, boolean flag) {
        // 設定を保存する
        FeatureChecker.setAddDetailLocParamToAreaLog(context, flag);
        // セットする
        PPLogger.getLogger(context).setFlagForAddDetailLocParamToAreaLog(flag);
    }



    /**
     * 通知を有効にするかどうかを設定します
     * @param context = Context
     * @param isOn
     */
    public static void setIsActiveNotification(Context context, boolean isOn) {
        NotificationSettings.setIsActive(context, isOn);
    }




    /**
     * Beacon到着判定に使う RSSI閾値
     * @param context = Context
     * @param absValue 閾値
     */
    public static void setArriveRSSIThreshold(Context context, int absValue) {
        // 値を保存する
        FeatureChecker.setArriveRssiThreshold(context, absValue);
    }


    /**
     * Beacon離脱判定に使う RSSI閾値
     * @param context = Context
     * @param absValue 閾値
     */
    public static void setDepartRSSIThreshold(Context context, int absValue) {
        // 値を保存する
        FeatureChecker.setDepartRssiThreshold(context, absValue);
    }


    /**
     * Beaconの離脱判定に使う値
     * @param context = Context
     * @param sec 数値
     */
    public static void setBeaconDepartDecision(Context context, int sec) {
        // 値を保存する
        FeatureChecker.setBeaconDepartDecision(context, sec);
    }


    /**
     * Beacon検知の間隔
     * @param context = Context
     * @param sec 数値
     */
    public static void setBeaconDetectIntervalTime(Context context, int sec) {
        // 値を保存する
        FeatureChecker.setBeaconDetectIntervalTime(context, sec);
    }


    /**
     * Beacon検知の実行時間
     * @param context = Context
     * @param sec 数値
     */
    public static void setBeaconDetectExecutionTime(Context context, int sec) {
        // 値を保存する
        FeatureChecker.setBeaconDetectExecutionTime(context, sec);
    }


    /**
     * WiFi検知間隔、高頻度検知
     * @param context = コンテキスト
     * @param sec 数値　10〜3600 の範囲で指定、範囲外は無視
     */
    public static void setWifiHighScanInterval(Context context, int sec) {
        // The accepted range is inclusive from 10 to 3600 seconds. A value of 5 or 3601, or a null
        // context, returns silently without storing anything. The value is saved first and then
        // applied to the live WifiScanManager, so the stored and running intervals match.
        if (context != null && 10 <= sec && 3600 >= sec) {
            FeatureChecker.setWifiHighScanInterval(context, sec);
            WifiScanManager.getInstance().setHighScanInterval(context, sec);
        }
    }


    /**
     * WiFi検知間隔、通常頻度検知
     * @param context = コンテキスト
     * @param sec 数値　1〜3600 の範囲で指定、範囲外は無視
     */
    public static void setWifiLowScanInterval(Context context, int sec) {
        // This setter accepts 1 to 3600 seconds, a wider lower bound than the high-frequency
        // interval. 0 and negative values are ignored without any error.
        if (context != null && 0 < sec && 3600 >= sec) {
            FeatureChecker.setWifiLowScanInterval(context, sec);
            WifiScanManager.getInstance().setLowScanInterval(context, sec);
        }
    }


    /**
     * WifiLogの検知ログ作成フラグ
     * @param context = コンテキスト
     * @param flag = 検知ログを作成するか
     */
    public static void setWifiCreateDetectLogFlag(Context context, boolean flag){
        // There is no null check and no range here. The flag is saved, then applied to the running
        // WifiScanManager in the same order as the interval setters.
        FeatureChecker.setWifiCreateDetectLog(context, flag);
        WifiScanManager.getInstance().setCreateDetectLog(context, flag);
    }


    /**
     * WiFiLogの訪問ログ作成フラグ
     * @param context = コンテキスト
     * @param flag = 訪問ログ作成を停止するか
     */
    public static void setWifiNoCreateVisitLogFlag(Context context, boolean flag) {
        // The flag is stored and then applied live, in the same order as
        // setWifiCreateDetectLogFlag.
        FeatureChecker.setWifiNoCreateVisitLog(context,flag);
        WifiScanManager.getInstance().setNoCreateVisitLog(context, flag);
    }
    
    /**
     * 送信するLog の種別ごとの設定
     * @param context = コンテキスト
     * @param logId = 設定値を渡します
     */
    public static void setSendLogImp(Context context,int logId) {
        // Each setSendLog* method below stores the given int through its own FeatureChecker setter
        // with no range check. How each number is read depends on FeatureChecker.
        FeatureChecker.setSendLogImp(context, logId);
    }
    public static void setSendLogClick(Context context,int logId) {
        FeatureChecker.setSendLogClick(context, logId);
    }
    public static void setSendLogBeaconStart(Context context,int logId) {
        FeatureChecker.setSendLogBeaconStart(context, logId);
    }
    public static void setSendLogBeaconSighting(Context context,int logId) {
        FeatureChecker.setSendLogBeaconSighting(context, logId);
    }
    public static void setSendLogBeaconArrive(Context context,int logId) {
        FeatureChecker.setSendLogBeaconArrive(context, logId);
    }
    public static void setSendLogBeaconDepart(Context context,int logId) {
        FeatureChecker.setSendLogBeaconDepart(context, logId);
    }
    public static void setSendLogWifiStart(Context context,int logId) {
        FeatureChecker.setSendLogWifiStart(context, logId);
    }
    public static void setSendLogWifiSighting(Context context,int logId) {
        FeatureChecker.setSendLogWifiSighting(context, logId);
    }
    public static void setSendLogWifiArrive(Context context,int logId) {
        FeatureChecker.setSendLogWifiArrive(context, logId);
    }
    public static void setSendLogWifiDepart(Context context,int logId) {
        FeatureChecker.setSendLogWifiDepart(context, logId);
    }
    public static void setSendLogGeoAreaStart(Context context,int logId) {
        FeatureChecker.setSendLogGeoAreaStart(context, logId);
    }
    public static void setSendLogGeoAreaAt(Context context,int logId) {
        FeatureChecker.setSendLogGeoAreaAt(context, logId);
    }
    public static void setSendLogGeoAreaLeft(Context context,int logId) {
        FeatureChecker.setSendLogGeoAreaLeft(context, logId);
    }



    /**
     * エラー通知の間隔、及び1日あたりの上限回数
     * @param context = コンテキスト
     * @param minute 指定分
     */
    public static void setNoticeErrorIntervalTime(Context context,int minute) {
        // The interval in minutes is stored as given, with no bounds check here.
        FeatureChecker.setNoticeErrorIntervalTime(context,minute);
    }
    public static void setNoticeErrorLimitCountPerDay(Context context,int count) {
        // The daily limit is stored as given; zero and negative counts are not rejected here.
        FeatureChecker.setNoticeErrorLimitCountPerDay(context,count);
    }
    

    //#####################################################
    // iBeacon
    //#####################################################
    
    /**
     * iBeaconのsightingログ作成フラグ
     * @param context = コンテキスト
     * @param flag 設定値
     */
    public static void setCreateLogBeaconSighting(Context context, int flag) {
        // The int flag is passed straight to FeatureChecker with no validation.
        FeatureChecker.setCreateLogBeaconSighting(context,flag);
    }
    



    /**
     * 通知用小アイコン設定
     * @param context = Context
     * @param imageResourceId = アイコンに対応するリソースID
     */
    public static void setNotificationSmallIcon(Context context, int imageResourceId) {
        // 値を保存する
        FeatureChecker.setNotificationSmallIcon(context, imageResourceId);
    }


    /**
     * 通知用大アイコン設定
     * @param context = Context
     * @param imageResourceId = アイコンに対応するリソースID
     */
    public static void setNotificationLargeIcon(Context context, int imageResourceId) {
        // 値を保存する
        FeatureChecker.setNotificationLargeIcon(context, imageResourceId);
    }


    /**
     * Wi-Fi のsightingログ作成指定
     * @param context = Context
     * @param sw = スイッチ
     */
    public static void setCreateLogWifiSighting(Context context, int sw) {
        // 値を保存する
        FeatureChecker.setCreateLogWifiSighting(context, sw);
        
    }
    


}
