/*
 * Stand-in for the PP SDK's engine, which can't be had here: the PP server and the Bluetooth,
 * Wi-Fi and location scanning behind PPSDKManager. It starts the service for an app id (an empty
 * one is refused with code 1) and stops it, starts and stops each detection while the service runs,
 * and keeps their state in ServiceStatus; the GCM senders registered with it go to
 * ReceiverRegistry. Results are posted to the main looper. It scans nothing: detections arrive as
 * the SDK's broadcasts.
 */
package jp.evvetro.android.obfuscated.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.PPNotificationListener;
import jp.evvetro.android.PPSDKClickUserAppNotificationListener;
import jp.evvetro.android.PPSDKManagerListener;
import jp.evvetro.android.PPTagInf;
import jp.evvetro.android.obfuscated.receiver.ReceiverRegistry;
import jp.evvetro.android.obfuscated.storage.ServiceStatus;

public final class SdkEngine {
    /** The code of a refused start or call: no app id, or the service is not running. */
    public static final int ERROR_INVALID = 1;
    private static SdkEngine instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    public static synchronized SdkEngine getInstance() {
        if (instance == null) {
            instance = new SdkEngine();
        }
        return instance;
    }

    public void serviceStartWithAppId(Context context, String appId, final PPSDKManagerListener listener) {
        final boolean valid = !TextUtils.isEmpty(appId);
        ServiceStatus.setServiceStarted(context, valid);
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (valid) {
                listener.onSuccessServiceStart();
            } else {
                listener.onFailureServiceStart(ERROR_INVALID);
            }
        });
    }

    public void serviceStop(Context context) {
        ServiceStatus.setBeaconStarted(context, false);
        ServiceStatus.setWifiStarted(context, false);
        ServiceStatus.setGeoAreaStarted(context, false);
        ServiceStatus.setServiceStarted(context, false);
    }

    public void startBeaconDetection(Context context) {
        ServiceStatus.setBeaconStarted(context, ServiceStatus.isServiceStarted(context));
    }

    public void stopBeaconDetection(Context context) {
        ServiceStatus.setBeaconStarted(context, false);
    }

    public void startWifiDetection(Context context) {
        ServiceStatus.setWifiStarted(context, ServiceStatus.isServiceStarted(context));
    }

    public void stopWifiDetection(Context context) {
        ServiceStatus.setWifiStarted(context, false);
    }

    public void startGeofenceMonitoring(Context context) {
        ServiceStatus.setGeoAreaStarted(context, ServiceStatus.isServiceStarted(context));
    }

    public void stopGeofenceMonitoring(Context context) {
        ServiceStatus.setGeoAreaStarted(context, false);
    }

    public void sendTagNotification(Context context, PPTagInf tags, final PPNotificationListener listener) {
        final boolean running = ServiceStatus.isServiceStarted(context) && tags != null;
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (running) {
                listener.onSuccessNotification();
            } else {
                listener.onFailureNotification(ERROR_INVALID);
            }
        });
    }

    public void callNotificationForWifi(Context context, String value, final PPSDKManagerListener listener) {
        final boolean running = ServiceStatus.isServiceStarted(context);
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (running) {
                listener.onSuccessServiceStart();
            } else {
                listener.onFailureServiceStart(ERROR_INVALID);
            }
        });
    }

    public void clickUserAppNotification(Context context, String extra, final PPSDKClickUserAppNotificationListener listener) {
        final boolean running = ServiceStatus.isServiceStarted(context) && !TextUtils.isEmpty(extra);
        main.post(() -> {
            if (listener == null) {
                return;
            }
            if (running) {
                listener.onSuccessClickUserAppNotification();
            } else {
                listener.onFailureClickUserAppNotification(ERROR_INVALID);
            }
        });
    }

    public void registerSenderIdOfGCM(Context context, HashMap<String, Class<? extends BroadcastReceiver>> receivers) {
        ReceiverRegistry.register(context, receivers);
    }

    public void unregisterSenderIdOfGCM(Context context, List<String> senderIds) {
        ReceiverRegistry.unregister(context, senderIds);
    }
}
