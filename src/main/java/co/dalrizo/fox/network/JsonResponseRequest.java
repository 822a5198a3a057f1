package co.dalrizo.fox.network;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONObject;

public abstract class JsonResponseRequest<R> extends HttpRequest<R> {
    protected abstract R parseJson(@Nullable JSONObject object);

    /**
     * Final and null, so subclasses send no request body.
     */
    @Override public final String getBody() {
        return null;
    }

    /**
     * Final: subclasses cannot change these headers, but the parent headers are set first and
     * these two may replace any with the same name.
     */
    @Override public final void setRequestHeaders(@NonNull HttpURLConnection connection) {
        super.setRequestHeaders(connection);

        // Send and accept JSON.
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        connection.setRequestProperty("Accept", "application/json");
    }

    /**
     * When to return the JSON response information.
     *
     * @param status A HTTP status.
     * @param stream An input stream.
     * @return {@code null} if failure, empty or un-parsable JSON, otherwise some object
     * built from the JSON response.
     */
    @Override @Nullable public final R readResponse(int status, @Nullable InputStream stream) {
        // A null stream yields null without reading.
        if (stream != null) {
            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
                // Reads in 1024-char chunks until end of stream; for example a 2500-char reply
                // takes three reads of 1024, 1024 and 452.
                final char[] BUF = new char[1024];
                int len;
                StringBuffer sb = new StringBuffer();
                while ((len = r.read(BUF)) != -1) {sb.append(BUF, 0, len);}
                R result = null;
                // An empty body skips parsing and returns null, so parseJson is only called with a
                // non-null object here.
                if (sb.length() > 0) result = this.parseJson(new JSONObject(sb.toString()));
                return result;

            } catch (Exception ignore) {}
        } return null;
    }
}
