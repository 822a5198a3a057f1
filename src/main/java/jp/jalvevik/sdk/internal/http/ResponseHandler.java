/*
 * Base for response parsers: process checks that the response is still open and has a stream, then
 * passes that stream to parse. getResult returns null until hasResult is set.
 */
package jp.jalvevik.sdk.internal.http;

import java.io.IOException;
import java.io.InputStream;

public abstract class ResponseHandler<T> {

    T result = null;
    boolean hasResult = false;

    private void setResult(T result) {
        this.result = result;
        this.hasResult = true;
    }

    public final T getResult() {
        if (!hasResult) {
            return null;
        }
        return result;
    }

    public abstract void parse(InputStream stream) throws IOException;

    public final void process(HttpResponse response) throws IOException {
        response.ensureOpen();

        final InputStream is = response.stream;
        if (is == null) {
            throw new IllegalStateException("content stream is null");
        }

        parse(is);
    }
}
