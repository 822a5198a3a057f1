/*
 * Holds request state shared with the HTTP implementation: URL, method, headers, parameters and an
 * optional multipart body, all set before execute. Subclasses send params either in the query
 * string through buildUrlWithParams or as a form body through encodeParams. uri must be set before
 * buildUrlWithParams runs, and close releases the multipart body.
 */
package jp.jalvevik.sdk.internal.http;

import android.net.Uri;

import java.io.Closeable;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpRequest implements Closeable {

    protected MultipartWriter multipartBody = null;

    protected final String url;

    protected String method = "GET";

    /**
     * A HashMap keeps no order, so parameters go on the wire in a different order from the sorted
     * order used for signing.
     */
    protected HashMap<String, String> params = new HashMap<String, String>();

    protected HashMap<String, String> headers = new HashMap<String, String>();

    protected boolean followRedirects = true;

    protected Uri uri;

    protected HttpRequest(String url) {
        this.url = url;
    }

    /**
     * Upper-cases the name, so "get" is stored as "GET"; an empty name is rejected.
     */
    public final void setMethod(String method) {
        if (method.isEmpty()) {
            throw new IllegalArgumentException("method is empty");
        }
        this.method = method.toUpperCase();
    }

    public final void setHeader(String key, String value) {
        headers.put(key, value);
    }

    public final void addParams(Map<String, String> params) {
        this.params.putAll(params);
    }

    public final void addParam(String key, String value) {
        params.put(key, value);
    }

    @Override
    public void close() {
        if (multipartBody != null) {
            multipartBody.close();
            multipartBody = null;
        }
    }

    public abstract HttpResponse execute();

    /**
     * True only when a multipart writer holds at least one file; otherwise the body is
     * form-encoded.
     */
    protected final boolean hasMultipart() {
        if (multipartBody != null) {
            final int size = multipartBody.files != null
                                    ? multipartBody.files.size()
                                    : 0;
            return size > 0;
        }
        return false;
    }

    /**
     * Keys and values are percent-encoded with Uri.encode, so {q="a b"} gives "q=a%20b".
     */
    protected final String encodeParams() {
        final StringBuilder sb = new StringBuilder();
        String sep = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            final String key = Uri.encode(entry.getKey());
            final String value = Uri.encode(entry.getValue());
            sb.append(sep).append(key).append('=').append(value);
            sep = "&";
        }
        return sb.toString();
    }

    /**
     * Appends each parameter to any query the URL already has; appendQueryParameter encodes keys
     * and values.
     */
    protected final void buildUrlWithParams() {
        Uri.Builder builder = uri.buildUpon();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        uri = builder.build();
    }
}
