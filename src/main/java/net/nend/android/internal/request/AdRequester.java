/*
 * Builds an ad request from device, app and screen data and runs it as a chain of asynchronous
 * tasks. requestAd fetches a string on a shared background executor and stores it on the
 * device-info builder, then zips three parameter objects from VideoSource. It switches to a
 * main-looper handler to assemble and execute the request in executeRequest, then maps the
 * resulting JSON into a model on the executor. Subclasses provide the per-request builder and,
 * through JsonResponseHandler, the parsing. The static user agent cache and the userFeature set
 * before a request are the shared state.
 */
package net.nend.android.internal.request;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.support.annotation.au;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

import net.nend.android.NendAdUserFeature;
import net.nend.android.internal.exception.AdException;
import net.nend.android.internal.model.AdModel;
import net.nend.android.internal.task.Function;
import net.nend.android.internal.task.MainHandler;
import net.nend.android.internal.task.Task;
import net.nend.android.internal.task.Tasks;
import net.nend.android.internal.task.Triple;
import net.nend.android.internal.request.body.base.info.AppInfo;
import net.nend.android.internal.request.body.base.info.DeviceInfo;
import net.nend.android.internal.request.body.base.info.RequestParams;
import net.nend.android.internal.request.body.base.info.ScreenInfo;
import net.nend.android.internal.request.environment.SdkEnvironment;
import net.nend.android.internal.utilities.ExecutorProvider;
import net.nend.android.internal.utilities.ResultCode;
import net.nend.android.internal.utilities.StringUtils;
import net.nend.android.internal.utilities.video.NendVideoAdClientError;
import net.nend.android.internal.utilities.video.PermissionChecker;
import net.nend.android.internal.utilities.video.VideoSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class builds the device, app and screen parts of an ad request and runs the request tasks.
 */
public abstract class AdRequester {

    /**
     * Shared by every instance. getUserAgent fills it on first use and reuses it while it is
     * non-empty.
     */
    private static String userAgent;

    /**
     * Held weakly so a requester does not keep the context alive; once it is collected, requestAd
     * returns a failed task instead of running.
     */
    protected WeakReference<Context> contextRef;
    public SdkEnvironment environment;
    /**
     * Null unless setUserFeature was called. It is copied into the builder each time
     * executeRequest runs.
     */
    private NendAdUserFeature userFeature;

    public AdRequester(Context context) {
        contextRef = new WeakReference<>(context);
        environment = SdkEnvironment.from(context);
    }

    /**
     * Called once per requestAd. The returned builder's deviceInfoBuilder and appInfoBuilder are
     * filled in later by requestAd and executeRequest.
     */
    public abstract RequestBuilder.Builder createRequestBuilder(int adType, String spotId, String apiKey);

    /**
     * The result task fails with IllegalStateException for a collected context, with AdException
     * when the network is down at mapping time, or with whatever any stage raises; otherwise it
     * carries the mapped model.
     */
    protected <V extends AdModel> Task<V> requestAd(final int adType,
                                                    final String spotId,
                                                    final String apiKey,
                                                    final String currentMediaId,
                                                    final ExecutorProvider.ResponseMapper<V> responseMapper) {

        // Resolved once and captured by every stage, so later stages do not depend on the weak
        // reference still being set.
        final Context context = contextRef.get();
        if (context == null) {
            return Tasks.forError(new IllegalStateException("Context is null"));
        }

        final ExecutorService executor = ExecutorProvider.getInstance().getExecutorService();
        final MainHandler mainExecutor = new MainHandler(context.getMainLooper());

        // Created before any task runs; the same builder instance is mutated by the fetch stage
        // and then by executeRequest.
        final RequestBuilder.Builder builder = createRequestBuilder(adType, spotId, apiKey);
        final VideoSource videoSource = new VideoSource(context);

        // The fetched string becomes the adServerTime argument of the next stage.
        return Tasks.call(executor, new ExecutorProvider.HttpFetcher(context))
                .then(new Function<String, Task<? extends Triple<JSONObject, JSONObject, JSONObject>>>() {
                    @Override
                    public Task<? extends Triple<JSONObject, JSONObject, JSONObject>> apply(String adServerTime) {
                        // Stored before executeRequest runs, so it is already on the device-info
                        // builder when that builder's build() is called.
                        builder.deviceInfoBuilder.setResponseBody(adServerTime);
                        // Triple order is app, device, screen, which matches the argument order of
                        // buildParams in executeRequest.
                        return Tasks.zip(videoSource.getAppParams(),
                                videoSource.getDeviceParams(),
                                videoSource.getScreenParams());
                    }
                })
                .observeOn(mainExecutor)
                .then(new Function<Triple<JSONObject, JSONObject, JSONObject>, Task<? extends JSONObject>>() {
                    @Override
                    public Task<? extends JSONObject> apply(Triple<JSONObject, JSONObject, JSONObject> input) {
                        // Runs on the main-looper handler, where getUserAgent creates a WebView.
                        return executeRequest(context, builder, input, currentMediaId);
                    }
                })
                .then(new Function<JSONObject, Task<? extends V>>() {
                    @Override
                    public Task<? extends V> apply(JSONObject input) {
                        // Connectivity is checked only after the request has executed; if offline,
                        // the response is not mapped and an AdException is returned.
                        return NetworkStatus.isConnected(context)
                                ? Tasks.call(executor, ExecutorProvider.ResponseFactory.create(responseMapper, input))
                                : Tasks.<V>forError(new AdException(NendVideoAdClientError.NETWORK_IS_NOT_ACTIVE));
                    }
                });
    }

    /**
     * Fills the builders from the live device state, builds the request and executes it
     * synchronously on the calling thread. A JSONException from execute becomes a failed task
     * instead of propagating.
     */
    public Task<JSONObject> executeRequest(Context context, RequestBuilder.Builder builder,
                                           Triple<JSONObject, JSONObject, JSONObject> triple,
                                           String currentMediaId) {

        // Each getter reads current system state on every call, except the user agent, which is
        // cached.
        DeviceInfo deviceInfo = builder.deviceInfoBuilder
                .setPlatform(2)
                .setOsVersion(Build.VERSION.RELEASE)
                .setModel(Build.MODEL)
                .setUserAgent(getUserAgent(context))
                .setLanguage(getLanguage(context))
                .setOrientation(getOrientation(context))
                .setScreenInfo(getScreenInfo(context))
                .setRequestParams(buildParams(triple.first, triple.second, triple.third))
                .setVolume(getMediaVolume(context))
                .setCarrierName(getCarrierName(context))
                .setNetworkStatus(NetworkStatus.getType(context))
                .build();

        AppInfo appInfo = builder.appInfoBuilder
                .setPackageName(context.getPackageName())
                .setAppVersion(getAppVersion(context))
                .setMediaId(currentMediaId)
                .build();

        builder
                .setDeviceInfo(deviceInfo)
                .setAppInfo(appInfo)
                .setSdkName("Nend SDK")
                .setSdkVersion("5.0.2")
                .setTimestamp(System.currentTimeMillis())
                .setUserFeature(userFeature);

        // All builder fields must be set above before this call, since build() takes their current
        // values.
        RequestBuilder requestBuilder = builder.build();
        try {
            return Tasks.forResult(requestBuilder.execute());
        } catch (JSONException e) {
            return Tasks.forError(e);
        }
    }

    @au
    protected static int getMediaVolume(Context context) {
        // Reports the music stream volume on the device's own scale, or 0 when no AudioManager is
        // available.
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return manager != null ? manager.getStreamVolume(AudioManager.STREAM_MUSIC) : 0;
    }

    public static String encode(String value) {
        return StringUtils.encode(value);
    }

    private static RequestParams buildParams(JSONObject appParams, JSONObject deviceParams, JSONObject screenParams) {
        return new RequestParams.RequestParamsBuilder()
                .setAppParams(appParams)
                .setDeviceParams(deviceParams)
                .setScreenParams(screenParams)
                .build();
    }

    @au
    protected static String getCarrierName(Context context) {
        // Returns null when READ_PHONE_STATE is not granted or no TelephonyManager exists, so
        // callers must accept a null carrier.
        if (PermissionChecker.check(context, Manifest.permission.READ_PHONE_STATE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                return telephonyManager.getNetworkOperatorName();
            }
        }
        return null;
    }

    private static String getUserAgent(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so an empty user agent string causes a new
        // WebView to be created on every call.
        if (TextUtils.isEmpty(userAgent)) {
            // The user agent is read once from a throwaway WebView and cached
            WebView webView = new WebView(context);
            userAgent = webView.getSettings().getUserAgentString();
            webView.destroy();
        }
        return userAgent;
    }

    private static String getLanguage(Context context) {
        Locale locale;
        // On API 24 and later, the first locale of the list is used. The language part is
        // returned, for example "en" for en_US.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        return locale.getLanguage();
    }

    private static int getOrientation(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        // Any value other than portrait, including undefined, is reported as landscape.
        return configuration.orientation == Configuration.ORIENTATION_PORTRAIT
                ? Configuration.ORIENTATION_PORTRAIT
                : Configuration.ORIENTATION_LANDSCAPE;
    }

    private static ScreenInfo getScreenInfo(Context context) {
        // Raw pixel size and dpi of the current display, for example 1080 by 1920 at 420. Width
        // and height swap with rotation.
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new ScreenInfo.Builder()
                .setWidth(metrics.widthPixels)
                .setHeight(metrics.heightPixels)
                .setDensity(metrics.densityDpi).build();
    }

    private static String getAppVersion(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            // A missing package yields "" rather than an exception.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Affects only requests whose executeRequest runs after this call, since the field is read at
     * build time.
     */
    public void setUserFeature(NendAdUserFeature userFeature) {
        this.userFeature = userFeature;
    }

    /**
     * Subclasses implement parseResponse only; map handles the status check, body decoding and
     * wrapping of JSON errors.
     */
    public static abstract class JsonResponseHandler<V> implements ExecutorProvider.ResponseMapper<V> {
        protected JsonResponseHandler() {
        }

        @Override
        public V makeResponse(byte[] bytes) {
            return null;
        }

        private String decodeBody(byte[] body) {
            // Null or zero-length bodies become "". Otherwise the bytes are decoded with the
            // platform default charset.
            return body != null && body.length != 0 ? new String(body) : "";
        }

        protected abstract V parseResponse(JSONObject response) throws JSONException;

        @Override
        public V map(HttpResponse httpResponse) throws AdException {
            // A non-success status throws AdException with that code and the decoded body, for
            // example a 404 with its error text, before any JSON parsing is tried.
            int resultCode = httpResponse.getStatusCode();
            String responseBody = decodeBody(httpResponse.getBody());

            if (ResultCode.SUCCESS.getCode() != resultCode) {
                throw new AdException(resultCode, responseBody);
            }
            try {
                // An empty success body makes the JSONObject constructor throw, and that exception
                // is rethrown wrapped in an IllegalArgumentException.
                return parseResponse(new JSONObject(responseBody));
            } catch (JSONException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }
}
