/*
 * Runs a request over HttpURLConnection. execute parses the URL, chooses where parameters go by
 * method, and opens a connection with headers and 30-second timeouts, writing a body for POST. It
 * then packs status, message, headers and the body or error stream into an HttpUrlResponse that
 * owns the connection. Checked exceptions are rethrown unchecked, so IOException reaches callers
 * without being declared.
 */
package jp.jalvevik.sdk.internal.http;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

final class HttpUrlRequest extends HttpRequest {

    HttpUrlRequest(String url) {
        super(url);
    }

    @Override
    public final HttpResponse execute() {
        try {
            final Uri parsedUri = Uri.parse(url);
            // buildUrlWithParams and openConnection both read uri, so it has to be set first.
            this.uri = parsedUri;

            HttpUrlResponse response;
            try {
                final HttpURLConnection urlConn;
                switch (method) {
                    case "POST":
                        // POST keeps the URL as given and sends params in the body.
                        urlConn = openConnection(true);
                        break;
                    case "GET":
                    default:
                        // anything but POST sends its parameters in the query string
                        buildUrlWithParams();
                        urlConn = openConnection(false);
                        break;
                }

                try {
                    urlConn.connect();
                    final int responseCode = urlConn.getResponseCode();
                    final String message = urlConn.getResponseMessage();
                    final Map<String, List<String>> headerFields = urlConn.getHeaderFields();
                    // For status 400 and above, getInputStream would throw, so the error stream is
                    // used. It can be null when the server sent no body, and readWith then reports
                    // the stream as closed.
                    final InputStream stream = responseCode < 400
                            ? urlConn.getInputStream()
                            : urlConn.getErrorStream();
                    response = new HttpUrlResponse();
                    response.statusCode = responseCode;
                    response.stream = stream;
                    response.request = this;
                    response.message = message;
                    response.headers = headerFields;
                    // The response takes over the connection and disconnects it in its own close.
                    response.connection = urlConn;
                } catch (IOException e) {
                    // No response exists yet to close the connection, so it is disconnected here
                    // before the exception is rethrown.
                    urlConn.disconnect();
                    throw e;
                }
            } finally {
                // Runs on success too, releasing the multipart body after sending, while the
                // response still references this request.
                this.close();
            }
            return response;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    private HttpURLConnection openConnection(boolean writeBody) throws IOException {
        // Built from uri, so for GET it already carries the query parameters.
        URL url = new URL(uri.toString());
        HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

        urlConn.setInstanceFollowRedirects(followRedirects);
        // The same 30000 ms limit applies to connecting and to each read.
        final int timeoutMs = 30000;
        urlConn.setConnectTimeout(timeoutMs);
        urlConn.setReadTimeout(timeoutMs);

        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                urlConn.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        urlConn.setRequestMethod(method);

        if (writeBody) {
            try {
                writeBody(urlConn);
            } catch (IOException e) {
                // A body that could not be written leaves no response to own the connection.
                urlConn.disconnect();
                throw e;
            }
        }

        return urlConn;
    }

    private void writeBody(HttpURLConnection urlConn) throws IOException {
        urlConn.setDoOutput(true);
        OutputStream out = null;
        try {
            if (hasMultipart()) {
                urlConn.setDoOutput(true);
                // The boundary is built from the current time in milliseconds; 1700000000000 gives
                // sixteen dashes followed by those digits.
                final String boundary = "----------------" + System.currentTimeMillis();
                urlConn.setRequestProperty("Content-Type",
                        "multipart/form-data; boundary=".concat(String.valueOf(boundary)));
                out = urlConn.getOutputStream();
                multipartBody.writeBody(out, params, boundary);

            } else {
                final String charset = "UTF-8";
                urlConn.setRequestProperty("Accept-Charset", charset);
                urlConn.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=".concat(String.valueOf(charset)));
                // The form body is the Uri-encoded params written as UTF-8 bytes.
                byte[] bytes = encodeParams().getBytes(charset);
                out = urlConn.getOutputStream();
                out.write(bytes);
            }
        } finally {
            // Closing the output stream ends the body before getResponseCode is read in execute.
            if (out != null) {
                out.close();
            }
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
