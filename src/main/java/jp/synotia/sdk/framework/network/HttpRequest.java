package jp.synotia.sdk.framework.network;

import android.net.Uri;
import android.os.Handler;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

import jp.synotia.sdk.framework.util.Task;
import jp.synotia.sdk.framework.util.ThreadManager;

/**
 * HTTP リクエストオブジェクトです。
 * 
 */
public abstract class HttpRequest implements Closeable {

    /**
     * ネットワークリクエストが終了したことを通知するリスナーです。
     * 
     * 
     * @param <T>
     *            読み込んだデータモデルの型
     */
    public static interface OnFinishedRequestListener<T> {
        /**
         * ネットワークリクエストが終了したことを通知します。
         * 
         * エラーの有無やエラーのステータスコードはすべてこのメソッドで通知されるので可能な限り、すべての処理をこのメソッドの中で行ってください。
         * 
         * @param response
         *            HTTP リクエストのレスポンス (エラーが発生した場合は null).
         *            <p>
         *            getContentStream()で取得できる InputStream
         *            はこのメソッド終了時に閉じられます。
         * @param data
         *            読み込んだデータモデルです。null の場合はエラー (エラーコードはerrorInfoを参照)
         * @param errorInfo
         *            エラー（切断された等の通信エラーも含む）が発生した場合に設定されます。そうでない場合は null
         */
        public void onFinishedRequest(HttpResponse response, T data, Task.ErrorStatus errorInfo);
    }

    /**
     * Params go to the URL query by appendUrlQueryFromParams() or to a form body by
     * makeFormQuery(). Both iterate a HashMap, so parameter order is not fixed.
     */
    protected HashMap<String, String> mParams;
    protected HashMap<String, String> mHeaders;
    protected String mMethod;

    /**
     * Stays null until a subclass sets it. url() falls back to mOriginalUrl while it is null.
     */
    protected Uri mUrl;
    protected final String mOriginalUrl;
    protected boolean mIsFollowRedirects;
    protected HttpUpload mUpload = null;

    /**
     * HttpRequestオブジェクトを生成します。
     * 
     * @param url
     *            ネットワークリクエストを行う URL
     */
    protected HttpRequest(String url) {
        mMethod = "GET";
        mParams = new HashMap<String, String>();
        mHeaders = new HashMap<String, String>();
        mIsFollowRedirects = true;
        mOriginalUrl = url;
    }

    private <T> Task<?> createTask(final AbstractContentLoader<T> loader,
            final OnFinishedRequestListener<T> listener) {
        return new Task() {

            @Override
            public Object doInBackGround() {
                return performRequest();
            }

            // Only an IOException from request() or load() is caught here, and a null response
            // from request() counts as one. Any other exception leaves this method uncaught.
            protected HttpResponse performRequest() {
                HttpResponse response = null;
                try {
                    response = request();
                    if (response == null) {
                        throw new IOException("no response");
                    }
                    loader.load(response);
                } catch (IOException e) {
                    try {
                        // レスポンスが無い場合やエラーでないステータスの場合は一般エラーとして扱う
                        if (response != null && response.getStatusCode() >= 400) {
                            saveErrorState(response.getStatusCode(), response.getResponsePhrase(),
                                    e);
                        } else {
                            throw e;
                        }
                    } catch (IOException e1) {
                        saveErrorState(-2, e1.getMessage(), e1);
                    }
                }
                return response;
            }

            @Override
            public void onFinished(int requestId, Object result, Task.ErrorStatus status) {
                finishRequest(requestId, (HttpResponse) result, status);
            }

            // The listener runs before close() so it can still read the content stream. The stream
            // is unusable once this method returns.
            protected void finishRequest(int requestId, HttpResponse response, Task.ErrorStatus status) {
                if (listener != null) {
                    // On error, loader.getData() is null unless the loader reached loadFinished()
                    // before failing.
                    listener.onFinishedRequest(response, loader.getData(), status);
                }
                if (response != null) {
                    response.close();
                }
            }
        };
    }

    /**
     * リクエストヘッダを追加します。
     * 
     * @param name
     *            ヘッダの名前
     * @param value
     *            ヘッダの値
     */
    public void addHeader(String name, String value) {
        mHeaders.put(name, value);
    }

    /**
     * リクエストヘッダを追加します。
     * 
     * @param headerMap
     *            追加したいヘッダを含むマップ
     */
    public void addHeaders(Map<String, String> headerMap) {
        mHeaders.putAll(headerMap);
    }

    /**
     * リクエストパラメータを追加します。
     * 
     * @param name
     *            パラメータ名
     * @param value
     *            パラメータの値
     */
    public void addParam(String name, String value) {
        mParams.put(name, value);
    }

    /**
     * リクエストパラメータを追加します。
     * 
     * @param params
     *            パラメータが含まれる Map
     */
    public void addParams(Map<String, String> params) {
        mParams.putAll(params);
    }

    /**
     * リクエストに追加するアップロードデータを追加します。
     * 
     * @param name
     *            アップロードするデータのフォームフィールド名
     * @param filename
     *            アップロードするファイル名 (ファイル名は空でもよい)
     * @param dataAsStream
     *            アップロードするデータを読み出す InputStream. メソッド内では close() しません。
     * @param contentType
     *            アップロードするファイルの Content-Type
     */
    public void addUploadData(String name, String filename, InputStream dataAsStream,
            String contentType) {
        if (dataAsStream == null) {
            throw new NullPointerException("Stream is null");
        }
        if (name == null) {
            throw new NullPointerException("Key is null");
        }
        if (name.isEmpty()) {
            throw new IllegalArgumentException("Key is empty");
        }

        if (mUpload == null) {
            mUpload = new HttpUpload();
        }

        // Multipart uploads need a body, so any method other than POST or PUT is switched to POST.
        // An explicit PUT is kept.
        if (!"POST".equals(mMethod) && !"PUT".equals(mMethod)) {
            mMethod = "POST";
        }
        mUpload.addFile(name, filename, dataAsStream, contentType);
    }

    /**
     * Precondition: mUrl is non-null. Each call appends every param again, so calling it twice
     * duplicates the query keys.
     */
    protected void appendUrlQueryFromParams() {
        Uri.Builder builder = mUrl.buildUpon();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        mUrl = builder.build();
    }

    @Override
    public void close() {
        // Closes the upload streams passed to addUploadData, even though that method itself does
        // not close them. The reference is then dropped, so a second close() does nothing.
        if (mUpload != null) {
            mUpload.close();
            mUpload = null;
        }
    }

    /**
     * リクエストヘッダを取得します。
     * 
     * @return リクエストヘッダのマップ
     */
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    protected boolean isUpload() {
        return mUpload != null && mUpload.size() > 0;
    }

    /**
     * Builds an application/x-www-form-urlencoded body, for example {a: "x y"} gives "a=x%20y".
     * Pairs are joined with "&", and no params gives "".
     */
    protected String makeFormQuery() {
        String contentBody = "";
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            String encodedKey = Uri.encode(e.getKey());
            String encodedValue = Uri.encode(e.getValue());
            sb.append(contentBody);
            sb.append(encodedKey);
            sb.append('=');
            sb.append(encodedValue);
            contentBody = "&";
        }
        return sb.toString();
    }

    /**
     * リクエスト時に指定された URL を取得します。
     * 
     * @return リクエスト時に指定された URL
     */
    public String originalUrl() {
        return mOriginalUrl;
    }

    /**
     * HTTP リクエストを送信します。
     * <p>
     * レスポンスコードがエラーの場合や、成功した場合も、HttpResponse オブジェクトが返されます。
     * 返された HttpResponse オブジェクトは使用後に必ずclose()を呼び出して閉じてください。
     * close()されないとコネクションが解放されません。
     * 
     * @return HttpResponse レスポンスをあらわすオブジェクト. 送信中にエラーが発生した場合は null.
     * @see {@link HttpResponse}
     */
    public abstract HttpResponse request();

    /**
     * 指定した Handler にリクエストのタスクを積み、ネットワークリクエストを実行します。
     * 
     * リクエストが完了し、結果を受け取るためにリスナーを登録しておけば完了時に通知されます。
     * 
     * @param callbackHandler
     *            リクエストを実行するハンドラ
     * @param contentLoader
     *            ロードしたデータを処理するローダー。
     *            <T>リスナーに渡されるデータモデルの型を表すジェネリクスを\p<T>で指定してください
     * @param listener
     *            リクエスト完了時に呼び出されるリスナー
     */
    public <T> void requestAsync(Handler callbackHandler, AbstractContentLoader<T> contentLoader,
            OnFinishedRequestListener<T> listener) {
        Task<?> task = createTask(contentLoader, listener);
        // Both the request and the callbacks run on the handler's thread, so a main-thread Handler
        // puts network I/O on the UI thread.
        callbackHandler.post(task);
    }

    /**
     * 指定したスレッドプールでリクエストを実行し、
     * 完了時にリスナーを呼び出します。
     * 
     * @param executor
     *            リクエストを実行するスレッドプール
     * @param contentLoader
     *            ロードしたデータを処理するローダー。
     *            <T>リスナーに渡されるデータモデルの型を表すジェネリクスを\p<T>で指定してください
     * @param listener
     *            リクエスト完了時に呼び出されるリスナー
     * 
     */
    public <T> void requestAsync(Executor executor, AbstractContentLoader<T> contentLoader,
            OnFinishedRequestListener<T> listener) {
        Task<?> task = createTask(contentLoader, listener);
        executor.execute(task);
    }

    /**
     * 本APIを使用するとフレームワークのスレッドプールを用いてリクエストを実行し、
     * リクエストが完了すれば、リスナーを呼び出します。
     * 
     * @param contentLoader
     *            ロードしたデータを処理するローダー。
     *            <T>リスナーに渡されるデータモデルの型を表すジェネリクスを\p<T>で指定してください
     * @param listener
     *            リクエスト完了時に呼び出されるリスナー
     */
    public <T> void requestAsync(AbstractContentLoader<T> contentLoader,
            OnFinishedRequestListener<T> listener) {
        requestAsync(ThreadManager.getThreadPool(), contentLoader, listener);
    }

    /**
     * リクエスト時に HTTP/1.1 の 3xx ステータスコードの場合、リダイレクトを処理するかどうかを 指定します。
     * 
     * @param followRedirects
     *            3xx に対応する場合は true
     */
    public void setFollowRedirects(boolean followRedirects) {
        mIsFollowRedirects = followRedirects;
    }

    /**
     * リクエストメソッドを指定します。"GET"や"POST"などです。
     * 
     * @param method
     *            HTTP のリクエストメソッド.
     * @throws NullPointerException
     *             指定した method が NULL の場合
     * @throws IllegalArgumentException
     *             指定した method が空の場合
     */
    public void setMethod(String method) {
        if (method == null) {
            throw new NullPointerException("method is null");
        }
        if (method.isEmpty()) {
            throw new IllegalArgumentException("method is empty");
        }
        // Stored upper-cased, so "post" matches the POST and PUT checks in addUploadData.
        mMethod = method.toUpperCase();
    }

    /**
     * 有効なリクエスト URL を返します。
     * 
     * URLはリクエストパラメータが付加された場合などに変更されます。リクエスト時に指定した URL を取得するには
     * {@link #originalUrl()} を使用してください。
     * 
     * @return 有効なリクエスト URL
     */
    public String url() {
        if (mUrl == null) {
            return mOriginalUrl;
        } else {
            return mUrl.toString();
        }
    }

}
