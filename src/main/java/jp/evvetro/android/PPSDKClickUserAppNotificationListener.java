package jp.evvetro.android;

/**
 * アプリの通知のクリックを伝えた結果を受け取るリスナーです。
 */
public interface PPSDKClickUserAppNotificationListener {
    void onSuccessClickUserAppNotification();

    /**
     * Receives the failure result, with code identifying why reporting failed.
     */
    void onFailureClickUserAppNotification(int code);
}
