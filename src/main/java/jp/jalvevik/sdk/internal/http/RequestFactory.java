/*
 * Creates requests for a URL, rejecting null; every request it returns is an HttpUrlRequest backed
 * by HttpURLConnection.
 */
package jp.jalvevik.sdk.internal.http;

public final class RequestFactory {

    private static RequestFactory instance = new RequestFactory();

    public static HttpRequest createRequest(String url) {
        if (url == null) {
            throw new NullPointerException("url is null");
        }
        final HttpRequest request = instance.newRequest(url);
        return request;
    }

    private static HttpRequest newRequest(String url) {
        return new HttpUrlRequest(url);
    }
}
