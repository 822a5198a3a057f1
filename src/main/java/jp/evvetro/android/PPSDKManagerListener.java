package jp.evvetro.android;

/**
 * サービス開始の結果を受け取るリスナーです。
 */
public interface PPSDKManagerListener {
    /**
     * Receives the result when the service has started successfully.
     */
    void onSuccessServiceStart();

    /**
     * @param code 失敗の理由
     */
    void onFailureServiceStart(int code);
}
