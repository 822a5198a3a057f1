package jp.evvetro.android;

/**
 * tag付きNotification送信の結果を受け取るリスナーです。
 */
public interface PPNotificationListener {
    void onSuccessNotification();

    /**
     * Receives the failure result, with code identifying why sending failed.
     */
    void onFailureNotification(int code);
}
