package jp.synotia.sdk.framework.network;

/**
 * {@link HttpRequest}オブジェクトのファクトリクラスです。
 * <p>
 * デフォルトファクトリを書き換えることで、フレームワークが作成する HttpRequest オブジェクトを差し替え可能です。
 */
public class HttpRequestFactory {

    protected HttpRequest createHttpRequest(String url) {
        return new DefaultHttpRequest(url);
    }

    /**
     * Static and not synchronized. It affects every later create(url) call across the process.
     */
    private static HttpRequestFactory defaultFactory = new HttpRequestFactory();

    /**
     * デフォルトのファクトリを使用してリクエストオブジェクトを作成します。
     * 
     * @param url
     *            リクエストを送信する URL
     * @return 作成されたリクエストオブジェクト
     * @throws NullPointerException
     *             url が null の場合
     */
    public static HttpRequest create(String url) {
        // The URL is not checked further; an empty string is passed straight to the factory.
        if (url == null) {
            throw new NullPointerException("url is null");
        }
        return defaultFactory.createHttpRequest(url);
    }

    /**
     * 指定したのファクトリを使用してリクエストオブジェクトを作成します。
     * 
     * @param factory
     *            リクエストを作成するファクトリ
     * @param url
     *            リクエストを送信する URL
     * @return 作成されたリクエストオブジェクト
     * @throws NullPointerException
     *             factory あるいは url が null の場合
     */
    public static HttpRequest create(HttpRequestFactory factory, String url) {
        if (factory == null) {
            throw new NullPointerException("factory is null");
        }
        if (url == null) {
            throw new NullPointerException("url is null");
        }
        return factory.createHttpRequest(url);
    }

    /**
     * デフォルトの HttpRequest ファクトリを設定します。 このファクトリで作成したオブジェクトがフレームワークで使用されます。
     * 
     * null を指定するとデフォルトのファクトリに戻ります
     * 
     * @param factory
     *            変更するデフォルトのファクトリ
     */
    public static void setDefaultFactory(HttpRequestFactory factory) {
        // Passing null restores a fresh base factory, which creates DefaultHttpRequest.
        if (factory == null) {
            defaultFactory = new HttpRequestFactory();
        } else {
            defaultFactory = factory;
        }
    }

}
