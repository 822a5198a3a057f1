package jp.synotia.sdk.framework.network;

import java.io.IOException;
import java.io.InputStream;

import jp.synotia.sdk.framework.util.StreamLoader;

/**
 * コンテンツをロードするオブジェクトの基底クラスです。
 * 
 * HttpResponse と一緒に用いることでコンテンツからデータモデルを作成しやすくなります。
 * 
 * 
 * @param <T>
 */
public abstract class AbstractContentLoader<T> implements StreamLoader<T> {

    /**
     * The loaded flag separates "never loaded" from "loaded a null value"; getData() returns null
     * in both cases, so callers cannot tell them apart.
     */
    private T data = null;
    private boolean loaded = false;

    @Override
    public T getData() {
        // Before loadFinished() has run, for example after load() threw, this returns null even if
        // a subclass set data by some other route.
        if (!loaded) {
            return null;
        }
        return data;
    }

    @Override
    public abstract void load(InputStream stream) throws IOException;

    /**
     * 指定した HttpResponse から InputStream を取得して、 load()を呼び出します。
     * <p>
     * コンテンツストリームの設定などは呼び出し元で行う必要があります。
     * <p>
     * InputStream はこのメソッドでは閉じられません。呼び出し元が {@link HttpResponse#close()}
     * を呼ぶことで閉じられます。
     * 
     * @param response
     *            HTTP のレスポンスを格納したオブジェクト
     * @throws IOException
     *             ロード中にエラーが発生したとき
     */
    public void load(HttpResponse response) throws IOException {
        if (response == null) {
            throw new NullPointerException("response is null");
        }
        // getContentStream() throws IllegalStateException once the response is closed, so a closed
        // response fails here before the null check.
        InputStream stream = response.getContentStream();
        if (stream == null) {
            throw new IllegalStateException("content stream is null");
        }
        load(stream);
    }

    /**
     * サブクラスのロード処理が完了した時に呼ぶメソッドです。
     * 
     * @param data
     *            読み込んだデータ
     */
    protected void loadFinished(T data) {
        this.data = data;
        loaded = true;
    }

}
