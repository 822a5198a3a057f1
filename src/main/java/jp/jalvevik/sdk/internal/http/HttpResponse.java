/*
 * Holds the result of one executed request: status, message, headers, body stream and the request
 * that produced it. Readers pass a ResponseHandler to readWith, which parses the stream. close
 * releases request and stream, and any read after that throws IllegalStateException.
 */
package jp.jalvevik.sdk.internal.http;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import jp.jalvevik.sdk.util.Logger;

public abstract class HttpResponse implements Closeable {

    /**
     * Stays 0 until an implementation fills it from the server reply.
     */
    public int statusCode = 0;

    String message = null;

    Map<String, List<String>> headers = null; 

    InputStream stream;

    HttpRequest request;

    private void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    private void setStream(InputStream stream) {
        this.stream = stream;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    private void setRequest(HttpRequest request) {
        this.request = request;
    }

    private InputStream getStream() {
        ensureOpen();
        return stream;
    }

    private int getStatusCode() {
        return statusCode;
    }

    /**
     * Parses through the handler and returns its result, which is null unless the handler recorded
     * one.
     */
    public final <T> T readWith(ResponseHandler<T> converter) throws IOException {
        ensureOpen();
        converter.process(this);
        return converter.getResult();
    }

    final void ensureOpen() {
        if (stream == null) {
            throw new IllegalStateException("The stream was closed.");
        }
    }

    @Override
    public void close() {
        final HttpRequest request = this.request;
        final InputStream stream = this.stream;

        // The fields are cleared before anything is closed, so a second close finds nothing left;
        // a failing stream close is only logged.
        this.request = null;
        this.stream = null;

        if (request != null) {
            request.close();
        }

        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Logger.logException(e.getMessage(), e);
            }
        }
    }
}
