/*
 * Runs doInBackground on whichever thread calls run, then posts the result to the main handler.
 * There onResult passes it on, together with the status and error recorded by setError, to the
 * listener if one is set. A subclass reports failure by calling setError inside doInBackground;
 * otherwise the status stays 0 and the error stays null.
 */
package jp.synotia.sdk.util;

/**
 * バックグラウンドで処理を実行し、その結果をメインスレッドのハンドラ経由で通知するタスク。
 * 
 * @param <T>
 *            処理結果の型
 */
public abstract class BackgroundTask<T> implements Runnable, ResultListener<T> {
    
    public static class TaskError {
        private int code;
        private String message;
        private Exception cause;
        
        public TaskError(int code, String message, Exception cause) {
            this.code = code;
            this.message = message;
            this.cause = cause;
        }
    }
    
    private volatile boolean cancelled = false; 

    private int status = 0;
    private boolean hasError = false;

    private ResultListener<T> listener = null;
    private TaskError error = null;

    protected BackgroundTask() {
    }

    @Override
    public void onResult(int status, T result, TaskError error) {
        if (this.listener != null) {
            this.listener.onResult(status, result, error);
        }
    }

    /**
     * エラーの情報を設定します。
     * 
     * @param status
     *            ステータス(0以外の値)
     * @param message
     *            エラーメッセージ
     * @param cause
     *            発生原因
     */
    protected void setError(int status, String message, Exception cause) {
        // 0 is the success status, so an error must use some other value.
        if (status == 0) {
            throw new IllegalArgumentException("Status is same as SUCCESS.");
        }

        this.status = status;
        this.error = new TaskError(status, message, cause);
        this.hasError = true;
    }

    /**
     * 同期処理(バックグラウンド処理)を実装します。
     * 
     * @return onResult メソッドに与える結果
     */
    public abstract T doInBackground();

    @Override
    public final void run() {
        if (this.cancelled) {
            return;
        }

        final T result = doInBackground();
        if(this.cancelled) {
            return;
        }
        
        TaskExecutor.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                if(BackgroundTask.this.cancelled) {
                    return;
                }
                onResult(status, result, error);
            }
        });
    }
}
