/*
 * Holds the result of one HTTP exchange: status code, reason phrase, header map, content stream
 * and the request that produced it, all filled in by subclasses through the protected setters.
 * Readers take the stream directly, or hand an AbstractContentLoader to getContent, which goes
 * back through the loader's load(HttpResponse) and so through getContentStream. close releases
 * both the request (and with it any upload streams it holds) and the content stream, after which
 * stream access throws IllegalStateException.
 */
package jp.synotia.sdk.framework.network;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jp.synotia.sdk.framework.util.Logger;

/**
 * リクエストの結果を表すクラスです。ステータスコードやコンテンツストリームを扱えます。
 * <p>
 * HttpRequest.request() が返す HttpResponse オブジェクトはサーバエラーによって処理
 * が中断された場合も返されます。
 * Response オブジェクトを使用したら、必ずclose()を呼び出してInputStreamなどをきちんと閉じてください。
 * 
 */
public abstract class HttpResponse implements Closeable {

    private HttpRequest request;
    private InputStream contentStream;
    private int statusCode;
    private String responsePhrase = null;
    private Map<String, List<String>> headers = null;

    /**
     * Guards stream access: contentStream is null both before setContentStream is called and after
     * close, so either case throws IllegalStateException.
     */
    private void ensureStreamOpen() {
        if (contentStream == null) {
            throw new IllegalStateException("The stream was closed.");
        }
    }

    /**
     * このオブジェクトに関連付いたリクエストとコンテンツストリームを閉じます。
     * <p>
     * サブクラスではこのメソッドが2度以上呼ばれることは保証しないのでオーバライドする場合は注意してください
     */
    @Override
    public void close() {
        // Both fields are cleared before anything is closed, so a second close call finds them
        // null and does nothing, and a failure while closing the request cannot stop the stream
        // from being closed.
        HttpRequest localRequest = request;
        InputStream localContentStream = contentStream;
        request = null;
        contentStream = null;
        if (localRequest != null) {
            // The cast to Closeable lets the IOException catch compile, since HttpRequest.close
            // declares no checked exception; any failure is only logged.
            try {
                ((Closeable) localRequest).close();
            } catch (IOException e) {
                Logger.e(e.getMessage(), e);
            }
        }
        if (localContentStream != null) {
            try {
                localContentStream.close();
            } catch (IOException e) {
                Logger.e(e.getMessage(), e);
            }
        }
    }

    /**
     * AbstractContentLoaderを継承したオブジェクトを使用してこのレスポンスのコンテンツを処理します。
     * <p>
     * load() 中に IOException が発生した場合はそのまま forward されるので例外処理を行ってください。
     * 
     * @param <T>
     *            ロードして得られるデータモデルのクラス
     * @param contentLoader
     *            レスポンスのコンテンツからデータモデルを生成するオブジェクト
     * @return データローダーのgetData()の値
     * @throws IOException
     *             読み込み中にエラーが発生した場合
     */
    public <T> T getContent(AbstractContentLoader<T> contentLoader) throws IOException {
        // The open check runs before the null check, so a closed response throws
        // IllegalStateException even when contentLoader is null.
        ensureStreamOpen();
        if (contentLoader == null) {
            throw new NullPointerException("contentLoader is null");
        }
        // The loader reads through getContentStream again; the returned value is whatever the
        // loader last passed to loadFinished, or null if it never did.
        contentLoader.load(this);
        return contentLoader.getData();
    }

    /**
     * このレスポンスのコンテンツストリームを返します。
     * 
     * @return このレスポンスのコンテンツストリーム
     */
    public InputStream getContentStream() {
        ensureStreamOpen();
        return contentStream;
    }

    /**
     * ヘッダのマップをゲットします。
     * 
     * @return ヘッダのマップ
     */
    public Map<String, List<String>> getHeaders() {
        // Returns the map as stored, which is null until a subclass calls setHeaders.
        return headers;
    }

    /**
     * このレスポンスに関連付いたHttpRequestオブジェクトを返します。
     * 
     * @return このレスポンスを送信したリクエスト
     */
    public HttpRequest getRequest() {
        return request;
    }

    /**
     * リクエストの結果の文字列表現を返します。"OK"や"Not Found"などです。
     * 
     * @return リクエストの結果の文字列表現
     */
    public String getResponsePhrase() {
        return responsePhrase;
    }

    /**
     * リクエストの結果を表すステータスコードを返します。
     * 
     * @return リクエストのステータスコード
     */
    public int getStatusCode() {
        // Stays 0 unless a subclass calls setStatusCode.
        return statusCode;
    }

    /**
     * 継承先のサブクラスでコンテンツストリームにアクセスするためのメソッドです。
     * 
     * @param contentStream
     *            このレスポンスのコンテンツを読み出す InputStream
     */
    protected void setContentStream(InputStream contentStream) {
        this.contentStream = contentStream;
    }

    /**
     * 継承先のサブクラスでレスポンスのヘッダマップをセットするためのメソッドです。
     * 
     * @param headers
     *            このレスポンスで受け取ったヘッダの Map
     */
    protected void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    /**
     * ステータスメッセージを設定します。
     * 
     * <p>
     * 継承先のサブクラスでステータスメッセージをセットするためのメソッドです
     * 
     * @param responsePhrase
     *            このレスポンスのステータスメッセージ
     */
    protected void setResponsePhrase(String responsePhrase) {
        this.responsePhrase = responsePhrase;
    }

    /**
     * 継承先のサブクラスでリクエストをセットするためのメソッドです。
     * 
     * @param request
     *            このレスポンスを送信したリクエストオブジェクト
     */
    protected void setRequest(HttpRequest request) {
        this.request = request;
    }

    /**
     * 継承先のサブクラスでステータスコードをセットするためのメソッドです。
     * 
     * @param statusCode
     *            このレスポンスを返したリクエストのステータスコード
     */
    protected void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
