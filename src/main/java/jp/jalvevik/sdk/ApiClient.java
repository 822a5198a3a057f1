/*
 * Builds and sends signed GET calls to one ad API endpoint, with one method per action: device
 * check, index, third-party SDK versions, play end and no stock. getInstance creates a singleton
 * that stores device model, OS release, WebView user agent and app version in static fields. The
 * four-argument form also stores the OAuth key, secret and SDK type, but only on first creation.
 * Each request method starts from buildCommonParams, adds its own parameters, signs the sorted map
 * with buildSignature over the same path, and passes map and signature to buildRequest, which
 * executes the call and returns the response. initThirdSdkVersions has to run before
 * createSaveThirdSdkVerRequest.
 */
package jp.jalvevik.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Base64;
import android.webkit.WebView;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import jp.jalvevik.sdk.internal.http.HttpRequest;
import jp.jalvevik.sdk.internal.http.HttpResponse;
import jp.jalvevik.sdk.internal.http.RequestFactory;
import jp.jalvevik.sdk.util.AesCipher;
import jp.jalvevik.sdk.util.Logger;

final class ApiClient {

    /**
     * Static and shared; the constructor sets it, and each request method reads it when asking
     * DeviceIdProvider for a uid.
     */
    private static Context context;
    private static String oauthConsumerKey;
    private static String oauthSecret;
    private static String deviceModel;
    private static String appVersion;
    private static String osVersion;
    private static Map<String, String> thirdSdkVersions;
    /**
     * Filled by the constructor from a WebView and sent as the User-Agent header of every request.
     */
    private String userAgent = null;
    /**
     * A value of 1 makes the device check report "android-unity"; any other value reports
     * "android".
     */
    private static int sdkType;
    /**
     * Request paths are appended to this base, and buildSignature does the same concatenation, so
     * the signed URL matches the requested one.
     */
    private static String apiUrl = "https://ads-server.example/api.php";

    // OAuth 1.0 HMAC-SHA1 signature of a GET request to the given API path
    private static String buildSignature(String path, Map<String, String> params) {
        String method = "GET";
        String url = ApiClient.apiUrl + path;
        // The base string is method, encoded URL and encoded query joined by '&'. The query is
        // encoded a second time as a whole, so its '=' and '&' become %3D and %26. Because params
        // is a TreeMap from buildCommonParams, keys appear in sorted order, as OAuth 1.0 expects.
        String signatureBase = method+"&"+ReflectionUtils.urlEncode(url)+"&"+ReflectionUtils.urlEncode(buildQuery(params));
        // The key is the consumer secret followed by '&' and an empty token secret, which is the
        // OAuth form when no access token is used.
        String key = ApiClient.oauthSecret + "&";
        byte[] mac = AesCipher.computeHmac("HmacSHA1", signatureBase.getBytes(), key.getBytes());
        // NO_WRAP keeps the Base64 text on one line so it can be sent as a single query parameter.
        return Base64.encodeToString(mac, Base64.NO_WRAP);
    }

    /**
     * Joins entries as key=value pairs separated by '&', in the map's iteration order. Only values
     * are percent-encoded; keys are written as they are. A null value becomes empty, so {a=null,
     * b="x y"} gives "a=&b=x%20y", and an empty map gives "".
     */
    public static String buildQuery(Map<String, String> params) {
        String query = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {

            String value = entry.getValue();
            if (value == null) {
                value = "";
            }
            if (query.equals("")) {
                query = new StringBuilder(query).toString();
            } else {
                query = new StringBuilder(query).append('&').toString();
            }
            query = new StringBuilder(query)
                            .append(entry.getKey())
                            .append('=')
                            .append(ReflectionUtils.urlEncode(value))
                            .toString();
        }
        return query;
    }

    /**
     * The signature is added after the map was signed, so it is not part of its own base string.
     */
    private HttpResponse buildRequest(String url, Map<String, String> params, String signature) {
        final HttpRequest apiRequest = RequestFactory.createRequest(url);
        setUserAgentHeader(apiRequest, userAgent);
        setTestModeHeader(apiRequest, JalveVik.isTestDevice());
        // With GET, HttpUrlRequest puts every parameter into the query string instead of a body.
        apiRequest.setMethod("GET");
        apiRequest.addParams(params);
        apiRequest.addParam("oauth_signature", signature);
        return apiRequest.execute();
    }

    /**
     * Creates a throwaway WebView only to read its default user agent string.
     */
    public static String getWebViewUserAgent(Context context) {
        WebView webView = new WebView(context);
        String result = webView.getSettings().getUserAgentString();
        return result;
    }

    /**
     * Caches the device and app details used by every request. A missing or empty versionName, or
     * a failed package lookup, sets appVersion to "0", so app_ver always carries a value.
     */
    private ApiClient(Context context) {
        this.context = context;
        deviceModel = Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        userAgent = getWebViewUserAgent(context);

        try {
            String packageName = context.getPackageName();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_META_DATA);
            appVersion = packageInfo.versionName;
            if (appVersion == null || appVersion.isEmpty()) {
                appVersion = "0";
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e.getMessage(), e);
            appVersion = "0";
        }
    }

    /**
     * Creates the singleton lazily without touching the OAuth fields, which keep what the other
     * overload or the setters stored and stay null otherwise.
     */
    public static synchronized ApiClient getInstance(Context context) {
        ApiClient apiClient;
        if (instance == null) {
            instance = new ApiClient(context);
        }
        apiClient = instance;
        return apiClient;
    }

    /**
     * Shared by both getInstance overloads; because both are static synchronized, two threads
     * cannot create it twice.
     */
    private static ApiClient instance = null;

    /**
     * Key, secret and SDK type are stored only when this call creates the instance. A later call
     * with different values returns the existing client unchanged, so use the setters to change
     * them afterwards.
     */
    public static synchronized ApiClient getInstance(Context context, String oauth_consumer_key,
                                                     String oauth_secret, int sdkType) {
        ApiClient apiClient;
        if (instance == null) {
            instance = new ApiClient(context);
            ApiClient.oauthConsumerKey = oauth_consumer_key;
            ApiClient.oauthSecret = oauth_secret;
            ApiClient.sdkType = sdkType;
        }
        apiClient = instance;
        return apiClient;
    }

    private static void setUserAgentHeader(HttpRequest request, String userAgent) {
        request.setHeader("User-Agent", userAgent);
    }

    /**
     * Only true adds the header; false sends nothing rather than a "0" value.
     */
    private static void setTestModeHeader(HttpRequest request, boolean value) {
        if (value) {
            request.setHeader("VIDEOADS-TESTMODE", "1");
        }
    }

    /**
     * Puts five third-party SDK version strings under third_sdk_ver_* keys in a sorted map and
     * replaces the whole stored map. Until this runs the map is null, and putAll in
     * createSaveThirdSdkVerRequest throws NullPointerException.
     */
    public static void initThirdSdkVersions() {
        Map<String, String> versions = new TreeMap<>();
        versions.put("third_sdk_ver_gpa", JalveVikGlossom.getGlossomSdkVersion());
        versions.put("third_sdk_ver_maio", JalveVikMaio.getMaioSdkVersion());
        versions.put("third_sdk_ver_nend", JalveVikNend.getNendSdkVersion());
        versions.put("third_sdk_ver_adcolony", JalveVikAdColony.getAdColonySdkVersion());
        versions.put("third_sdk_ver_applovin", JalveVikAppLovin.getAppLovinSdkVersion());
        thirdSdkVersions = versions;
    }

    /**
     * Builds a fresh TreeMap on each call. The timestamp is in whole seconds, so 1700000000123 ms
     * gives "1700000000", and the nonce is a new random UUID for each call.
     */
    private static Map<String, String> buildCommonParams() {

        final String language = Locale.getDefault().getLanguage();
        final String languageValue = language == null ? "" : language;

        final String defaultTimeZoneId = TimeZone.getDefault().getID();
        final String timezone = defaultTimeZoneId == null ? "" : defaultTimeZoneId;

        final Map<String, String> retVal = new TreeMap<>();
        retVal.put("oauth_consumer_key", oauthConsumerKey);
        retVal.put("oauth_signature_method", "HMAC-SHA1");
        retVal.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        retVal.put("oauth_nonce", String.valueOf(UUID.randomUUID()));
        retVal.put("oauth_version", "1.0");
        retVal.put("ver", "1.2.0");
        retVal.put("app_ver", appVersion);
        retVal.put("lang", languageValue);
        retVal.put("timezone", timezone);
        return retVal;
    }

    /**
     * Passes true, so this call may look up the advertising ID; DeviceIdProvider caches it for
     * later calls that pass false.
     */
    public final HttpResponse createCheckDeviceRequest() throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        Map<String, String> params = buildCommonParams();
        final String uid = DeviceIdProvider.getInstance(context).getUid(true);
        params.put("uid", uid);
        String supportSdk = "android";
        // For example, sdkType 1 gives "android-unity" and sdkType 0 gives "android".
        if (sdkType == 1) {
            supportSdk += "-unity";
        }
        params.put("support_sdk", supportSdk);
        params.put("device", deviceModel);
        params.put("os_ver", osVersion);
        params.put("oauth_consumer_key", ApiClient.oauthConsumerKey);
        String signature = buildSignature("/videoads/checkdevice", params);
        return buildRequest(ApiClient.apiUrl + "/videoads/checkdevice", params, signature);
    }

    /**
     * Passes false, so only an already-cached advertising ID is used; before any call with true,
     * that path yields an empty uid.
     */
    public final HttpResponse createIndexRequest() throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        Map<String, String> params = buildCommonParams();
        String uid = DeviceIdProvider.getInstance(context).getUid(false);
        // Null comes only from the Android-ID path when no ID is available; the empty string keeps
        // the uid parameter present.
        if (uid == null) {
            uid = "";
        }
        params.put("uid", uid);
        params.put("oauth_consumer_key", ApiClient.oauthConsumerKey);
        String signature = buildSignature("/videoads/index", params);
        return buildRequest(ApiClient.apiUrl + "/videoads/index", params, signature);
    }

    /**
     * The version entries are merged into the map before signing, so they are covered by the
     * signature.
     */
    public final HttpResponse createSaveThirdSdkVerRequest() throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        Map<String, String> params = buildCommonParams();
        String uid = DeviceIdProvider.getInstance(context).getUid(true);
        params.put("uid", uid);
        params.put("oauth_consumer_key", ApiClient.oauthConsumerKey);
        params.putAll(ApiClient.thirdSdkVersions);
        String signature = buildSignature("/videoads/saveThirdSdkVer", params);
        return buildRequest(ApiClient.apiUrl + "/videoads/saveThirdSdkVer", params, signature);
    }

    /**
     * Uses only cached IDs (false). A null uid is left in the map, and buildQuery signs it as an
     * empty value.
     */
    public final HttpResponse createPlayEndRequest(AdsConfig.AdNetworkKey videoAdNetKey,
                                                   String mediaId, String zoneId) throws IOException, NoSuchAlgorithmException, InvalidKeyException {

        Map<String, String> params = buildCommonParams();
        String uid = DeviceIdProvider.getInstance(context).getUid(false);
        params.put("uid", uid);
        params.put("oauth_consumer_key", ApiClient.oauthConsumerKey);
        params.put("video_adnet_key", videoAdNetKey.getKey());
        params.put("media_id", mediaId);
        params.put("zone_id", zoneId);
        String signature = buildSignature("/videoads/playend", params);
        return buildRequest(ApiClient.apiUrl + "/videoads/playend", params, signature);
    }

    /**
     * Takes the same parameters as play end plus err_msg. Like every value, err_msg is encoded
     * once by buildQuery and again for the base string.
     */
    public final HttpResponse createNoStockRequest(AdsConfig.AdNetworkKey videoAdNetKey,
                                                   String mediaId, String zoneId, String errMsg) throws IOException, NoSuchAlgorithmException, InvalidKeyException {
        Map<String, String> params = buildCommonParams();
        String uid = DeviceIdProvider.getInstance(context).getUid(false);
        params.put("uid", uid);
        params.put("oauth_consumer_key", ApiClient.oauthConsumerKey);
        params.put("video_adnet_key", videoAdNetKey.getKey());
        params.put("media_id", mediaId);
        params.put("zone_id", zoneId);
        params.put("err_msg", errMsg);
        String signature = buildSignature("/videoads/nostock", params);
        return buildRequest(ApiClient.apiUrl + "/videoads/nostock", params, signature);
    }

    /**
     * These setters replace static values read by every later request, whichever getInstance form
     * created the client.
     */
    public final void setOauthConsumerKey(String oauthConsumerKey) {
        ApiClient.oauthConsumerKey = oauthConsumerKey;
    }

    public final void setOauthSecret(String oauthSecret) {
        ApiClient.oauthSecret = oauthSecret;
    }

    public final void setSdkType(int sdkType) {
        ApiClient.sdkType = sdkType;
    }
}
