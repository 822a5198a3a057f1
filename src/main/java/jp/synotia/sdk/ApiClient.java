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
    private static String baseUrl = BuildConfig.HOST;
    private static ApiClient instance;
    private final Context context;

    private ApiClient(Context context) {
        this.context = context.getApplicationContext();
    }

    static synchronized ApiClient getInstance(Context context) {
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
        request.addParam("noah_id", context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("noah_id", ""));
        request.send().close();
    }
}
