/*
 * Adds the HttpURLConnection to the response, so closing it releases request, stream and
 * connection together.
 */
package jp.jalvevik.sdk.internal.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

final class HttpUrlResponse extends HttpResponse implements Closeable {

    HttpURLConnection connection;

    /**
     * Builds a response from a connected HttpURLConnection the same way execute does, using the
     * error stream for status 400 and above.
     */
    private static HttpUrlResponse fromConnection(HttpUrlRequest request, HttpURLConnection urlConn) throws IOException {
        final int responseCode = urlConn.getResponseCode();
        final String message = urlConn.getResponseMessage();
        final Map<String, List<String>> headers = urlConn.getHeaderFields();

        InputStream stream = responseCode < 400
                ? urlConn.getInputStream()
                : urlConn.getErrorStream();
        final HttpUrlResponse response = new HttpUrlResponse();
        response.statusCode = responseCode;
        response.stream = stream;
        response.request = request;
        response.message = message;
        response.headers = headers;
        response.connection = urlConn;
        return response;
    }

    @Override
    public final void close() {
        // The base close runs first, so the stream is closed before disconnecting. Clearing
        // connection makes a repeated close do nothing.
        super.close();
        if (connection != null) {
            connection.disconnect();
            connection = null;
        }
    }
}
