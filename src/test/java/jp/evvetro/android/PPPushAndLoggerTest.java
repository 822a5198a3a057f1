/*
 * Tests the PP SDK's push path and its logger screens under Robolectric. Setup removes the app's
 * GCM receivers, registers OtherSenderReceiver for both GCM actions and maps sender "777" to it
 * through registerSenderIdOfGCM. gcm() hands each GCM intent straight to
 * PPTimeNotificationReceiver. The tests then wait with await for forwarded intents, started
 * services, posted notifications or new NotificationPoster entries. The logger tests find widgets
 * by exact class and check the pp_logger preferences and PPLogger's start flag.
 */
package jp.evvetro.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.evvetro.android.logger.LoggerPreferences;
import jp.evvetro.android.logger.PPLogger;
import jp.evvetro.android.logger.activity.PPLoggerOptinActivity;
import jp.evvetro.android.logger.activity.PPLoggerSettingActivity;
import jp.evvetro.android.notification.PPNotificationService;
import jp.evvetro.android.notification.time.PPTimeNotificationReceiver;
import jp.evvetro.android.notification.time.PPTimeNotificationService;
import jp.evvetro.android.obfuscated.config.RegistrationStore;
import jp.evvetro.android.obfuscated.report.NotificationPoster;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

/** The PP SDK's push path and user-log screens as Android reaches them. */
@RunWith(RobolectricTestRunner.class)
public class PPPushAndLoggerTest {
    /** The app's receiver for its other GCM sender. */
    public static class OtherSenderReceiver extends BroadcastReceiver {
        /**
         * Static, because the instances that receive broadcasts are not held by the test; setup
         * clears it so each test sees only its own forwarded intents.
         */
        static final List<Intent> heard = new ArrayList<Intent>();

        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric hands an explicit broadcast to every receiver whose filter matches; Android gives
     * it to its component alone. The app's GCM receivers are taken off so that the broadcasts the
     * SDK forwards reach only the receiver they name, and GCM's broadcast is handed to the SDK's
     * receiver directly.
     */
    @Before
    public void registerOtherSender() {
        // Walks a copy of the registered list, so unregistering does not change the list being
        // iterated.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<ShadowApplication.Wrapper>(shadowOf(app).getRegisteredReceivers())) {
            BroadcastReceiver receiver = wrapper.getBroadcastReceiver();
            if (receiver instanceof PPTimeNotificationReceiver || receiver instanceof com.calvotor.PuyoQuest.GcmBroadcastReceiver) {
                app.unregisterReceiver(receiver);
            }
        }
        OtherSenderReceiver.heard.clear();
        // Both actions are listened for, so forwarded registrations and forwarded messages both
        // land in heard.
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.addAction("com.google.android.c2dm.intent.REGISTRATION");
        app.registerReceiver(new OtherSenderReceiver(), filter);
        HashMap<String, Class<? extends BroadcastReceiver>> senders = new HashMap<String, Class<? extends BroadcastReceiver>>();
        senders.put("777", OtherSenderReceiver.class);
        PPSDKManager.registerSenderIdOfGCM(app, senders);
    }

    /**
     * Checks first, then sleeps 10 ms and idles the looper, for up to 300 rounds (about 3 seconds)
     * before failing.
     */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }

    /** GCM's broadcast reaches the PP SDK's receiver. */
    private void gcm(Intent intent) {
        // Gives the intent this app's package and adds the package name as a category, then calls
        // onReceive directly instead of broadcasting.
        new PPTimeNotificationReceiver().onReceive(app, intent.setPackage(app.getPackageName()).addCategory(app.getPackageName()));
    }

    @Test
    public void aRegistrationIsStoredAndPassedToTheOtherSendersReceivers() throws Exception {
        gcm(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("registration_id", "reg-1"));
        await(() -> OtherSenderReceiver.heard.stream().anyMatch(i -> "reg-1".equals(i.getStringExtra("registration_id"))));
        assertEquals("reg-1", RegistrationStore.getRegistrationId(app));
    }

    @Test
    public void messagesFromThePpSenderAreShownAndOthersForwardedAndTheTapOpensAndReports() throws Exception {
        // A message from sender "777" is forwarded to OtherSenderReceiver rather than shown.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "777").putExtra("alert", "hi"));
        await(() -> OtherSenderReceiver.heard.stream().anyMatch(i -> "hi".equals(i.getStringExtra("alert"))));

        // The icons are set before the next message so the notification built from it uses them,
        // as the icon assertions check.
        PPSettingsManager.setNotificationSmallIcon(app, com.calvotor.PuyoQuest.R.drawable.ic_notification);
        PPSettingsManager.setNotificationLargeIcon(app, com.calvotor.PuyoQuest.R.drawable.ic_notification);
        // A message with a notice id from a sender other than "777" leads to a start of
        // PPTimeNotificationService. The test runs that service itself with the captured intent,
        // and the notification is posted under id 42, the notice id.
        gcm(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "YOUR_GCM_SENDER_ID")
                .putExtra("pp2_asns_notice_id", "42").putExtra("title", "Sale").putExtra("message", "Today only")
                .putExtra("url", "https://shop.example/sale"));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedService()) != null);
        assertEquals(PPTimeNotificationService.class.getName(), started[0].getComponent().getClassName());
        Robolectric.buildService(PPTimeNotificationService.class, started[0]).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(42) != null);
        Notification shown = shadowOf(notifications).getNotification(42);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today only", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(com.calvotor.PuyoQuest.R.drawable.ic_notification, shown.getSmallIcon().getResId());
        assertNotNull(shown.getLargeIcon());

        // The tap targets PPNotificationService. Running it records "id|title|message", here
        // "42|Sale|Today only", and opens the message's url. The count taken first lets the test
        // read only the new entry.
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(PPNotificationService.class.getName(), tap.getComponent().getClassName());
        int before = NotificationPoster.posted().size();
        Robolectric.buildService(PPNotificationService.class, tap).create().startCommand(0, 1);
        await(() -> NotificationPoster.posted().size() > before);
        assertEquals("42|Sale|Today only", NotificationPoster.posted().get(before));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("https://shop.example/sale", opened.getDataString());
    }

    /**
     * Depth-first search that matches the exact class only, so looking for Button skips CheckBox
     * and ToggleButton, which extend it; it returns the first match or null.
     */
    private static <T extends View> T find(View root, Class<T> type) {
        if (root.getClass() == type) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private SharedPreferences logger() {
        return app.getSharedPreferences("pp_logger", Context.MODE_PRIVATE);
    }

    @Test
    public void theOptInScreenStoresTheAnswerAndStartsTheLoggerOnlyWhenChecked() {
        Activity screen = Robolectric.buildActivity(PPLoggerOptinActivity.class).setup().get();
        View root = screen.getWindow().getDecorView();
        // With the box unchecked, the click stores that the opt-in was answered, leaves
        // logger_enable false and finishes the screen.
        find(root, CheckBox.class).setChecked(false);
        find(root, Button.class).performClick();
        assertTrue(logger().getBoolean("optin_flag", false));
        assertFalse(logger().getBoolean("logger_enable", false));
        assertTrue(screen.isFinishing());

        screen = Robolectric.buildActivity(PPLoggerOptinActivity.class).setup().get();
        // On a fresh screen the box is left as built, and the click enables the logger and starts
        // PPLogger.
        find(screen.getWindow().getDecorView(), Button.class).performClick();
        assertTrue(logger().getBoolean("logger_enable", false));
        assertTrue(PPLogger.getLogger(app).getStartFlag());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theSettingScreenToggleStartsAndStopsTheLogger() {
        // Even with logger_enable stored true, the toggle opens unchecked; checking and unchecking
        // it then start and stop PPLogger.
        LoggerPreferences.getInstance(app).setBoolean("logger_enable", true);
        ActivityController<PPLoggerSettingActivity> controller = Robolectric.buildActivity(PPLoggerSettingActivity.class).setup();
        ToggleButton toggle = find(controller.get().getWindow().getDecorView(), ToggleButton.class);
        assertNotNull(toggle);
        assertFalse(toggle.isChecked());
        toggle.setChecked(true);
        assertTrue(PPLogger.getLogger(app).getStartFlag());
        toggle.setChecked(false);
        assertFalse(PPLogger.getLogger(app).getStartFlag());

        // With logger_enable false, checking the toggle does not hold: it reads unchecked
        // afterwards.
        LoggerPreferences.getInstance(app).setBoolean("logger_enable", false);
        toggle.setChecked(true);
        assertFalse(toggle.isChecked());
    }
}
