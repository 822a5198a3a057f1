package jp.synotia.sdk.util;

/**
 * 非同期関数の処理結果を受け取るリスナー。
 * UIスレッドで呼び出されます。
 * 
 * @param <T>
 *            非同期関数の成果物の型
 */
public interface ResultListener<T> {
    /**
     * A status of 0 means success; error is null then.
     */
    public void onResult(int status, T result, BackgroundTask.TaskError error);
}
