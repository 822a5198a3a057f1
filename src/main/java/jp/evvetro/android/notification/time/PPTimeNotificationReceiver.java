package jp.evvetro.android.notification.time;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import jp.evvetro.android.obfuscated.util.ServiceHelper;
import jp.evvetro.android.obfuscated.config.FeatureChecker;
import jp.evvetro.android.obfuscated.config.RegistrationStore;
import jp.evvetro.android.obfuscated.upload.DataUploader;
import jp.evvetro.android.obfuscated.receiver.ReceiverRegistry;
import jp.evvetro.android.tasks.TaskRunner;

/** When user receive GCM message, reproduce a time notification.
 *
 */
public class PPTimeNotificationReceiver extends BroadcastReceiver {
    // Message caught when registering successful
    private static final String PP_GCM_ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    // Message caught when receive push notification message from GCM server.
    private static final String PP_GCM_ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    // Registration ID's meaning in result data of registering.
    private static final String PP_GCM_INTENT_REGISTRATION_KEY = "registration_id";
    // Error message's meaning in result data of registering.
    private static final String PP_GCM_INTENT_ERROR_KEY = "error";
    // Unregister ID's meaning in result data of unregistering.
    private static final String PP_GCM_INTENT_UNREGISTRATION_KEY = "unregistered";
    // Sender ID's meaning in Intent of GCM message.
    private static final String PP_GCM_INTENT_FROM_KEY = "from";

    /**
     * Receive a intent from GCM.
     * @param context Context
     * @param intent Intent.
     */
    @Override
    public void onReceive(final Context context,final Intent intent) {
        if(intent == null || context == null){
            return;
        }
        // The work runs on TaskRunner so onReceive returns at once. The Runnable captures context
        // and intent.
        TaskRunner.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String action=intent.getAction();

                if (PP_GCM_ACTION_REGISTRATION.equals(action)) {
                    // The wake lock is keyed by the PPTimeNotificationService class. The release
                    // below uses the same key.
                    ServiceHelper.acquireWakeLock(context, PPTimeNotificationService.class);
                    handleRegistration(context, intent);
                    ServiceHelper.releaseWakeLock(PPTimeNotificationService.class);
                } else if (PP_GCM_ACTION_RECEIVE.equals(action)) {
                    handleMessage(context, intent);
                }

            }
        });

    }

    /**
     * The result is forwarded only when this SDK's own handling produced one, that is, when an
     * error, unregistered or registration_id extra was present.
     */
    final void handleRegistration(Context context, Intent intent) {
        String[] result = handleEvveTroRegistration(context, intent);
        if(result != null ){
            HashMap<String, Class<? extends BroadcastReceiver>> receiverHashMap = ReceiverRegistry.getReceiverMap(context);
            if(receiverHashMap != null && receiverHashMap.size() > 0) {
                // The receiver map is keyed by GCM sender ID. Every registered receiver gets the
                // same registration result.
                handleMultiGCMRegistration(context, result, receiverHashMap.values());
            }
        }
    }

    /**
     * Process when start the intent refers the sdk served for GCM.
     */
    final void handleMessage(Context context, Intent intent) {
        String from = intent.getExtras().getString(PP_GCM_INTENT_FROM_KEY);
        if(TextUtils.isEmpty(from)){
            return;
        }
        // Messages from any other sender are routed to the receiver registered for that sender.
        if (from.equals("YOUR_GCM_SENDER_ID")) {
            handleEvveTroMessage(context, intent);
        } else {
            handleMultiGCMMessage(context, intent.getExtras(), from);
        }
    }

    /** Process a message from GCM which not is evvetro sdk.
     *
     */
    private void handleMultiGCMMessage(Context context, Bundle extras, String from) {
        HashMap<String, Class<? extends BroadcastReceiver>> receiverHashMap = ReceiverRegistry.getReceiverMap(context);
        // A message whose sender has no registered receiver is dropped.
        if (receiverHashMap != null && receiverHashMap.containsKey(from)) {
            Intent nIntent = new Intent(context, receiverHashMap.get(from));
            nIntent.setAction(PP_GCM_ACTION_RECEIVE);
            nIntent.putExtras(extras);
            // setPackage limits delivery to this app's own package.
            nIntent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(nIntent, null);
        }
    }

    /**
     * Process registration response from GCM which not is evvetro sdk.
     */
    private void handleMultiGCMRegistration(Context context, String[] result, Collection<Class<? extends BroadcastReceiver>> receivers) {
        if(receivers == null || receivers.size() == 0){
            return;
        }
        for(Class<? extends BroadcastReceiver> receiver : receivers) {
            Intent nIntent = new Intent(context, receiver);
            nIntent.setAction(PP_GCM_ACTION_REGISTRATION);
            // result[0] is the extra name and result[1] its value, so receivers see the same extra
            // GCM used, e.g. "registration_id" mapped to the ID.
            nIntent.putExtra(result[0], result[1]);
            nIntent.setPackage(context.getPackageName());
            context.sendOrderedBroadcast(nIntent, null);
        }
    }

    /**
     * Process a message which sender is evvetro sdk.
     */
    private void handleEvveTroMessage(Context context, Intent intent) {
        // When the feature is disabled, the message is ignored and no wake lock is taken.
        if (FeatureChecker.isEnabled(context)) {
            // This lock is released by PPTimeNotificationService after it has handled the intent.
            ServiceHelper.acquireWakeLock(context, PPTimeNotificationService.class);
            // The GCM intent is reused with all its extras and retargeted to
            // PPTimeNotificationService.
            context.startService(intent.setComponent(new ComponentName(
                    context.getPackageName(), PPTimeNotificationService.class.getName())));
        }
    }

    /**
     * Process the result of registering or unregistering.
     */
    private String[] handleEvveTroRegistration(Context context, Intent intent) {
        // Returns null when none of the three extras is present. Precedence is error, then
        // unregistered, then registration_id.
        String[] result = null;
        String registrationId = intent.getStringExtra(
                PP_GCM_INTENT_REGISTRATION_KEY);
        String error = intent.getStringExtra(PP_GCM_INTENT_ERROR_KEY);
        String unregistered = intent
                .getStringExtra(PP_GCM_INTENT_UNREGISTRATION_KEY);

        if (error != null) {
            result = new String[2];
            result[0] = PP_GCM_INTENT_ERROR_KEY;
            result[1] = error;
            // Registration failed
            RegistrationStore.saveRegistrationId(context, null);
        } else if (unregistered != null) {
            result = new String[2];
            result[0] = PP_GCM_INTENT_UNREGISTRATION_KEY;
            result[1] = unregistered;
            // Unregistration done, clear the stored registration ID
            RegistrationStore.saveRegistrationId(context, null);
        } else if (registrationId != null) {
            result = new String[2];
            result[0] = PP_GCM_INTENT_REGISTRATION_KEY;
            result[1] = registrationId;
            // Get registration ID.
            if(!registrationId.equals(RegistrationStore.getRegistrationId(context))) {
                RegistrationStore.saveRegistrationId(context, registrationId);
                DataUploader uploader = new DataUploader(context);
                try {
                    uploader.upload();
                } catch (IOException e) {
                    // Not uploaded: forget the ID so that the next registration callback uploads it again.
                    RegistrationStore.saveRegistrationId(context, null);
                }
            }
        }
        return result;
    }

}
