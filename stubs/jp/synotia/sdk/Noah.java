/*
 * Stand-in for the core of the Noah offerwall service, which can't be had here: the session with
 * the Noah server (connect, commit, banner, widget status and definition, GUID, delete) through
 * the SDK's own net classes at ApiClient's base URL, the offer page intent and the review dialog.
 * Every result is posted to the main looper, never given inside the call (some listeners are set
 * after it). Result codes: 900 success, 901 failure, 800 not connected, 600 already committed,
 * 902 banner touched. onPause ends the session. startWidgetView hands the widget definition to
 * NoahWidgetView, whose results come back through ResultHandler (message 15).
 */
package jp.synotia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONObject;

import jp.synotia.sdk.net.HttpRequest;
import jp.synotia.sdk.net.HttpRequestFactory;
import jp.synotia.sdk.net.HttpResponse;
import jp.synotia.sdk.net.TextLoader;
import jp.synotia.sdk.util.TaskExecutor;

public class Noah {
    public static final int STATUS_COMMIT_OVER = 600;
    public static final int STATUS_UNCONNECTED = 800;
    public static final int STATUS_SUCCESS = 900;
    public static final int STATUS_FAILURE = 901;
    public static final int STATUS_TOUCHED = 902;

    private static Activity activity;
    private static boolean connected;
    private static String noahId;
    private static boolean offerFlag;
    private static boolean bannerFlag;
    private static boolean bannerWallFlag;
    private static boolean debugMode;
    private static String guid;
    private static int bannerEffect;
    private static int offerOrientation;
    private static String lastErrorMessage;
    private static NoahWidgetView widgetView;

    private static On15minutesListener on15minutesListener;
    private static OnConnectedListener onConnectedListener;
    private static OnCommittedListener onCommittedListener;
    private static OnBannerViewListener onBannerViewListener;
    private static OnGUIDListener onGUIDListener;
    private static OnDeletedListener onDeletedListener;
    private static OnWidgetStatusListener onWidgetStatusListener;
    private static OnWidgetListener onWidgetListener;

    public static void connect(Activity activity, final String appId, final String appKey, int mode) {
        Noah.activity = activity;
        if (!isNetworkAvailable()) {
            post(() -> {
                if (onConnectedListener != null) onConnectedListener.onConnect(STATUS_UNCONNECTED);
            });
            return;
        }
        request("/connect?app_id=" + Uri.encode(appId) + "&app_key=" + Uri.encode(appKey), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                noahId = answer.optString("noah_id", null);
                offerFlag = answer.optBoolean("offer_flag");
                bannerFlag = answer.optBoolean("banner_flag");
                bannerWallFlag = answer.optBoolean("banner_wall_flag");
                preferences().edit().putString("noah_id", noahId).putInt("lock_mode", answer.optInt("lock_mode")).apply();
                connected = true;
                if (onConnectedListener != null) onConnectedListener.onConnect(STATUS_SUCCESS);
            }

            @Override
            void onFailure() {
                if (onConnectedListener != null) onConnectedListener.onConnect(STATUS_FAILURE);
            }
        });
    }

    public static boolean isConnect() {
        return connected;
    }

    public static void commit(final String offerId) {
        if (!connected) {
            post(() -> {
                if (onCommittedListener != null) onCommittedListener.onCommit(STATUS_UNCONNECTED, offerId);
            });
            return;
        }
        request("/commit?noah_id=" + Uri.encode(noahId) + "&offer_id=" + Uri.encode(offerId), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                if (onCommittedListener != null) onCommittedListener.onCommit(answer.optInt("result", STATUS_FAILURE), offerId);
            }

            @Override
            void onFailure() {
                if (onCommittedListener != null) onCommittedListener.onCommit(STATUS_FAILURE, offerId);
            }
        });
    }

    /** Loads the banner image and answers with the banner view; a touch on it is reported as 902. */
    public static void getBannerView(int type) {
        if (!connected) {
            post(() -> {
                if (onBannerViewListener != null) onBannerViewListener.onBannerView(STATUS_UNCONNECTED, null);
            });
            return;
        }
        final String url = ApiClient.getInstance(activity).getBaseUrl() + "/banner?noah_id=" + Uri.encode(noahId) + "&type=" + type;
        TaskExecutor.getExecutor().submit(() -> {
            Bitmap image = null;
            try (HttpResponse response = HttpRequestFactory.create(url).send()) {
                if (response.getStatusCode() == 200) {
                    image = BitmapFactory.decodeStream(response.getStream());
                }
            } catch (Exception e) {
                lastErrorMessage = "Noah banner failed: " + e.getMessage();
            }
            final Bitmap bitmap = image;
            post(() -> {
                if (onBannerViewListener == null) {
                    return;
                }
                if (bitmap == null) {
                    onBannerViewListener.onBannerView(STATUS_FAILURE, null);
                    return;
                }
                final ImageView banner = new ImageView(activity);
                banner.setImageBitmap(bitmap);
                banner.setOnClickListener(view -> {
                    if (onBannerViewListener != null) onBannerViewListener.onBannerView(STATUS_TOUCHED, banner);
                });
                onBannerViewListener.onBannerView(STATUS_SUCCESS, banner);
            });
        });
    }

    public static void closeBanner() {
    }

    public static void getWidgetStatus() {
        if (!connected) {
            post(() -> {
                if (onWidgetStatusListener != null) onWidgetStatusListener.onWidgetStatus(STATUS_UNCONNECTED, false, false);
            });
            return;
        }
        request("/widget/status?noah_id=" + Uri.encode(noahId), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                if (onWidgetStatusListener != null) {
                    onWidgetStatusListener.onWidgetStatus(STATUS_SUCCESS, answer.optBoolean("available"), answer.optBoolean("updated"));
                }
            }

            @Override
            void onFailure() {
                if (onWidgetStatusListener != null) onWidgetStatusListener.onWidgetStatus(STATUS_FAILURE, false, false);
            }
        });
    }

    /** Fetches the widget's definition and opens NoahWidgetView with it. */
    public static void startWidgetView(String widgetId, final int orientation) {
        if (!connected) {
            post(() -> {
                if (onWidgetListener != null) onWidgetListener.onWidget(STATUS_UNCONNECTED, null);
            });
            return;
        }
        request("/widget?noah_id=" + Uri.encode(noahId) + "&widget_id=" + Uri.encode(widgetId), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                Bundle definition = new Bundle();
                definition.putInt("orientation", orientation);
                for (String key : new String[] {"background_color", "widget_url", "back_image_url", "close_image_url",
                        "return_image_url", "launcher_buttons"}) {
                    definition.putString(key, answer.isNull(key) ? null : answer.optString(key));
                }
                widgetView = NoahWidgetView.getInstance(activity).init(definition);
                if (widgetView == null) {
                    onFailure();
                }
            }

            @Override
            void onFailure() {
                if (onWidgetListener != null) onWidgetListener.onWidget(STATUS_FAILURE, null);
            }
        });
    }

    public static void onWidgetPause() {
        if (widgetView != null) {
            widgetView.pauseWebView();
        }
    }

    /** The widget view has given its final result. */
    public static void release() {
        widgetView = null;
    }

    public static void setOfferWebViewOrientation(int orientation) {
        offerOrientation = orientation;
    }

    /** The offer page on the Noah server; null before connecting. */
    public static Intent getOfferIntent(String offerId, int mode) {
        if (!connected) {
            return null;
        }
        return new Intent(Intent.ACTION_VIEW, Uri.parse(ApiClient.getInstance(activity).getBaseUrl() + "/offer?noah_id="
                + Uri.encode(noahId) + "&offer_id=" + Uri.encode(offerId) + "&orientation=" + offerOrientation));
    }

    public static void setGUID(final String userId) {
        guid = userId;
        if (!connected) {
            post(() -> {
                if (onGUIDListener != null) onGUIDListener.onGUID(STATUS_UNCONNECTED);
            });
            return;
        }
        request("/guid?noah_id=" + Uri.encode(noahId) + "&guid=" + Uri.encode(userId), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                if (onGUIDListener != null) onGUIDListener.onGUID(STATUS_SUCCESS);
            }

            @Override
            void onFailure() {
                if (onGUIDListener != null) onGUIDListener.onGUID(STATUS_FAILURE);
            }
        });
    }

    /** The game's user id given with setGUID. */
    public static String getGameUserId() {
        return guid;
    }

    public static String getNoahID() {
        return noahId;
    }

    public static boolean getOfferFlag() {
        return offerFlag;
    }

    public static boolean getBannerFlag() {
        return bannerFlag;
    }

    public static boolean getBannerWallFlag() {
        return bannerWallFlag;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** 400 or 401: how the banner appears. */
    public static void setBannerEffect(int effect) {
        bannerEffect = effect;
    }

    /** Asks the user to review the app in the store; the dialog is shown on the main looper. */
    public static void showReviewDialog() {
        final Activity owner = activity;
        if (owner == null) {
            return;
        }
        post(() -> new AlertDialog.Builder(owner)
                .setMessage("Review this app?")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> owner.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + owner.getPackageName()))))
                .setNegativeButton(android.R.string.cancel, null)
                .show());
    }

    /** Debug only: deletes this user's data on the server. */
    public static void delete() {
        request("/delete?noah_id=" + Uri.encode(noahId), new Answer() {
            @Override
            void onAnswer(JSONObject answer) {
                if (onDeletedListener != null) onDeletedListener.onDelete(STATUS_SUCCESS);
            }

            @Override
            void onFailure() {
                if (onDeletedListener != null) onDeletedListener.onDelete(STATUS_FAILURE);
            }
        });
    }

    /** Ends the session: the next connect connects again. */
    public static void onPause() {
        connected = false;
    }

    public static String getLastErrorMessage() {
        return lastErrorMessage;
    }

    public static void setOn15minutesListener(On15minutesListener listener) {
        on15minutesListener = listener;
    }

    public static void setOnConnectedListener(OnConnectedListener listener) {
        onConnectedListener = listener;
    }

    public static void setOnCommittedListener(OnCommittedListener listener) {
        onCommittedListener = listener;
    }

    public static void setOnBannerViewListener(OnBannerViewListener listener) {
        onBannerViewListener = listener;
    }

    public static void setOnGUIDListener(OnGUIDListener listener) {
        onGUIDListener = listener;
    }

    public static void setOnDeletedListener(OnDeletedListener listener) {
        onDeletedListener = listener;
    }

    public static void setOnWidgetStatusListener(OnWidgetStatusListener listener) {
        onWidgetStatusListener = listener;
    }

    public static void setOnWidgetListener(OnWidgetListener listener) {
        onWidgetListener = listener;
    }

    /** Results of the widget screens, on the main looper: message 15 carries "result" and "link". */
    public static class ResultHandler extends Handler {
        public ResultHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 15 || onWidgetListener == null) {
                return;
            }
            int result = msg.getData().getInt("result");
            onWidgetListener.onWidget(result, result == STATUS_SUCCESS ? widgetView : null);
        }
    }

    /** Readies the widget screens' ResultHandler; it always answers on the main looper, so nothing waits. */
    public static void prepareResultHandler() {
    }

    private static SharedPreferences preferences() {
        return activity.getSharedPreferences(ApiClient.PREFERENCES, Context.MODE_PRIVATE);
    }

    private static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    private static void post(Runnable callback) {
        TaskExecutor.getMainHandler().post(callback);
    }

    /** A JSON answer of the Noah server, given on the main looper. */
    private abstract static class Answer {
        abstract void onAnswer(JSONObject answer);

        abstract void onFailure();
    }

    /** GETs the path from the Noah server in the background. */
    private static void request(String path, final Answer answer) {
        final String url = ApiClient.getInstance(activity).getBaseUrl() + path;
        TaskExecutor.getExecutor().submit(() -> {
            JSONObject json = null;
            try (HttpResponse response = HttpRequestFactory.create(url).send()) {
                String text = response.load(new TextLoader());
                if (response.getStatusCode() == 200) {
                    json = new JSONObject(text);
                } else {
                    lastErrorMessage = "Noah request failed with status code:" + response.getStatusCode();
                }
            } catch (Exception e) {
                lastErrorMessage = "Noah request failed: " + e.getMessage();
            }
            final JSONObject result = json;
            post(() -> {
                if (result != null) {
                    answer.onAnswer(result);
                } else {
                    answer.onFailure();
                }
            });
        });
    }

    public interface On15minutesListener {
        void on15minutes();
    }

    public interface OnBannerListener {
        void onBanner(int result);
    }

    public interface OnBannerViewListener {
        void onBannerView(int result, View banner);
    }

    public interface OnCommittedListener {
        void onCommit(int result, String people);
    }

    public interface OnConnectedListener {
        void onConnect(int result);
    }

    public interface OnDeletedListener {
        void onDelete(int result);
    }

    public interface OnGUIDListener {
        void onGUID(int result);
    }

    public interface OnGetPointListener {
        void onGetPoint(int result, int point);
    }

    public interface OnPurchasedListener {
        void onPurchased(int result, List<String> values);
    }

    public interface OnReviewListener {
        void onReview(int result);
    }

    public interface OnRewardViewListener {
        void onRewardView(int result, View reward);
    }

    public interface OnUsePointListener {
        void onUsedPoint(int result, int point);
    }

    public interface OnWidgetStatusListener {
        void onWidgetStatus(int result, boolean available, boolean updated);
    }

    public interface OnWidgetListener {
        void onWidget(int result, View widget);
    }
}
