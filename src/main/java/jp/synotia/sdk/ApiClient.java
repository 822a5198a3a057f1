package jp.synotia.sdk;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import jp.synotia.sdk.net.HttpRequest;
import jp.synotia.sdk.net.HttpRequestFactory;
import jp.synotia.sdk.net.HttpResponse;

/**
 * Requests to the Noah server at {@link BuildConfig#HOST}. The session settings the SDK keeps
 * (noah_id, lock_mode) are read from its preferences.
 */
final class ApiClient {

    static final String PREFERENCES = "jp.synotia.sdk";
    /**
     * Read from BuildConfig once, when the class loads.
     */
    private static String baseUrl = BuildConfig.HOST;
    private static ApiClient instance;
    private final Context context;

    private ApiClient(Context context) {
        // The application context, since the single instance outlives any activity that created
        // it.
        this.context = context.getApplicationContext();
    }

    static synchronized ApiClient getInstance(Context context) {
        // The first caller's context is kept; contexts passed later are ignored.
        if (instance == null) {
            instance = new ApiClient(context);
        }
        return instance;
    }

    String getBaseUrl() {
        return baseUrl;
    }

    /**
     * 0 lets the widget lock the screen orientation while it is open.
     */
    int getLockMode() {
        // An absent key reads as 0, which allows the lock.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt("lock_mode", 0);
    }

    /**
     * GETs an image; a relative url is taken from the server at base.
     */
    static HttpResponse fetchImage(String base, String url) throws IOException {
        String full = url != null && (url.startsWith("http://") || url.startsWith("https://")) ? url : base + url;
        return HttpRequestFactory.create(full).send();
    }

    /**
     * Reports a tap on the widget's launcher button.
     */
    void sendLauncherClick(String buttonId) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        HttpRequest request = HttpRequestFactory.create(baseUrl + "/widget/launcher_click");
        request.setMethod("POST");
        request.addParam("launcher_id", buttonId);
        // An absent noah_id is sent as an empty string.
        request.addParam("noah_id", context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("noah_id", ""));
        // The response is closed unread.
        request.send().close();
    }

    /**
     * Reports a video closed before its end, at position of duration (milliseconds).
     */
    HttpResponse reportVideoClosed(String guid, String videoId, String position, String duration, String uid)
            throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        HttpRequest request = videoRequest("/video/close", guid, videoId, uid);
        request.addParam("position", position);
        request.addParam("duration", duration);
        // The caller owns the returned response and must close it.
        return request.send();
    }

    /**
     * Reports a video watched to its end; the answer is the reward result.
     */
    HttpResponse reportVideoCompleted(String guid, String videoId, String uid)
            throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        return videoRequest("/video/complete", guid, videoId, uid).send();
    }

    private HttpRequest videoRequest(String path, String guid, String videoId, String uid) {
        HttpRequest request = HttpRequestFactory.create(baseUrl + path);
        request.setMethod("POST");
        // Null values are sent as empty strings, so every parameter is always present.
        request.addParam("guid", guid == null ? "" : guid);
        request.addParam("video_id", videoId == null ? "" : videoId);
        request.addParam("uid", uid == null ? "" : uid);
        return request;
    }
}
