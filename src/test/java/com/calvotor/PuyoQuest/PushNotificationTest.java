/*
 * Tests push and local notifications from the Android side: FCM, GCM and legacy broadcast
 * messages, token registration and refresh, tapping a notification, and alarms for local
 * notifications. Shadows of PushReceiverToNative and PushNotificationanager turn engine and
 * registration callbacks into strings in the shared engine list. reset() clears that list, the
 * native registration flag and the stored token. Tests build services with Robolectric, start or
 * handle their intents directly, and read posted notifications by id through the
 * NotificationManager shadow.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.PowerManager;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

/** Push and local notifications as Android and the engine reach them; the engine's callbacks through shadows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PushNotificationTest.ShadowPushReceiverToNative.class, PushNotificationTest.ShadowPushNotificationanager.class})
public class PushNotificationTest {
    // Static so both shadows can append to it; reset() clears it before each test.
    static final List<String> engine = new ArrayList<String>();

    @Implements(PushReceiverToNative.class)
    public static class ShadowPushReceiverToNative {
        @Implementation
        protected void native_callback_push_notification(String message, String message2) {
            engine.add("push:" + message + ":" + message2);
        }

        @Implementation
        protected void native_callback_local_notification(String title, int id) {
            engine.add("local:" + title + ":" + id);
        }
    }

    // Replaces the static registration callbacks. A token arrives as token:<value>, a failure as
    // "registration failed".
    @Implements(PushNotificationanager.class)
    public static class ShadowPushNotificationanager {
        @Implementation
        protected static void callback_ExceptionRegistrationID() {
            engine.add("registration failed");
        }

        @Implementation
        protected static void callback_EnableRegistrationID(String token) {
            engine.add("token:" + token);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    // Its shadow exposes posted notifications by id, which shown() reads.
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Before
    public void reset() {
        engine.clear();
        // Pushes stop reaching the engine until a test calls OnRegisterNative. The static token is
        // cleared so no test inherits one from another.
        PushReceiverToNative.OffRegisterNative();
        ReflectionHelpers.setStaticField(MyInstanceIDListenerService.class, "token", null);
    }

    // Builds a push for the app package from sender 1234. The extras are derived from the alert
    // text: alert "fcm" gives launch "L-fcm" and mid "mid-fcm", which the engine and Pnote checks
    // match.
    private static Intent push(String action, String alert, String badge) {
        return new Intent(action).setPackage("com.calvotor.PuyoQuest").putExtra("from", "1234")
                .putExtra("alert", alert).putExtra("badge", badge).putExtra("launch", "L-" + alert).putExtra("mid", "mid-" + alert);
    }

    private Notification shown(int id) {
        // The assertion fails the test when nothing was posted under that id.
        Notification notification = shadowOf(notifications).getNotification(id);
        assertNotNull(notification);
        return notification;
    }

    /** RegisterDevice fetches the token on its own thread. */
    private static void awaitEngine(int events) throws InterruptedException {
        // Waits up to 800 rounds of 10 ms for at least events callbacks. It never asserts, so
        // callers check the list themselves.
        for (int i = 0; i < 800 && engine.size() < events; i++) {
            Thread.sleep(10);
        }
    }

    private void noNetwork() {
        // Clears the active network, so connectivity checks see none.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void fcmGcmAndLegacyPushesPostTheNotificationAndReachTheEngineOnceRegistered() {
        // Before OnRegisterNative, the push is still posted under id 2 but nothing reaches the
        // engine.
        Robolectric.buildService(MyFcmListenerService.class, push("com.google.firebase.MESSAGING_EVENT", "early", "1"))
                .create().startCommand(0, 1);
        assertEquals("early", shown(2).extras.getString(Notification.EXTRA_TEXT));
        assertTrue(engine.isEmpty());

        PushReceiverToNative.OnRegisterNative();
        // Once native is registered, each push reaches the engine as push:<alert>:<launch>. The
        // notification uses badge 3 as its number, channel_id as its channel and the app's icon,
        // and the channel carries a raw sound resource.
        Robolectric.buildService(MyFcmListenerService.class, push("com.google.firebase.MESSAGING_EVENT", "fcm", "3"))
                .create().startCommand(0, 2);
        Notification fcm = shown(2);
        assertEquals("fcm", fcm.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("PuyoQuest", fcm.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(3, fcm.number);
        assertEquals("channel_id", fcm.getChannelId());
        assertEquals(R.drawable.ic_notification, fcm.getSmallIcon().getResId());
        NotificationChannel channel = notifications.getNotificationChannel("channel_id");
        assertEquals("Notifications", channel.getName());
        assertEquals("android.resource://com.calvotor.PuyoQuest/raw/se_ing00_pafu", channel.getSound().toString());

        // A GCM push replaces the notification under the same id 2, now with badge 4.
        Robolectric.buildService(MyGcmListenerService.class, push("com.google.android.c2dm.intent.RECEIVE", "gcm", "4"))
                .create().startCommand(0, 3);
        assertEquals(4, shown(2).number);
        assertEquals(Arrays.asList("push:fcm:L-fcm", "push:gcm:L-gcm"), engine);

        // A legacy broadcast posts under the receiver's own key, hands work to GCMIntentService
        // and holds a wake lock. Handling that intent releases the lock and adds no engine
        // callback, so the count stays at two.
        app.sendOrderedBroadcast(push("com.google.android.c2dm.intent.RECEIVE", "legacy", "5"), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, shown(GcmBroadcastReceiver.push_notification_key).number);
        Intent work = shadowOf(app).getNextStartedService();
        assertEquals(new ComponentName(app, GCMIntentService.class), work.getComponent());
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        Robolectric.buildService(GCMIntentService.class, work).create().get().onHandleIntent(work);
        assertFalse(wakeLock.isHeld());
        assertEquals(2, engine.size());
    }

    @Test
    public void pushesWithoutANumericBadgeAreShownWithNone() {
        // A missing badge and a non-numeric one both still post. On the legacy path the number is
        // 0.
        Robolectric.buildService(MyFcmListenerService.class, push("com.google.firebase.MESSAGING_EVENT", "fcm", null))
                .create().startCommand(0, 1);
        assertEquals("fcm", shown(2).extras.getString(Notification.EXTRA_TEXT));
        Robolectric.buildService(MyGcmListenerService.class, push("com.google.android.c2dm.intent.RECEIVE", "gcm", "x"))
                .create().startCommand(0, 2);
        assertEquals("gcm", shown(2).extras.getString(Notification.EXTRA_TEXT));
        app.sendOrderedBroadcast(push("com.google.android.c2dm.intent.RECEIVE", "legacy", null), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shown(GcmBroadcastReceiver.push_notification_key).number);
    }

    @Test
    public void registrationGivesTheStandInsTokenAKeptRefreshOrTheException() throws Exception {
        ActivityController<NativeActivitySmap> game = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        PushNotificationanager.setSenderID("1234");
        // RegisterDevice returns true, and the engine gets the same token the instance-id library
        // reports.
        assertTrue(PushNotificationanager.RegisterDevice(game.get()));
        awaitEngine(1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(Arrays.asList("token:" + token), engine);

        // Registration also starts a refresh service, which runs here. The instance-id preferences
        // are then wiped and the network removed, yet a new RegisterDevice reports the same token.
        // So the token kept in the service's static field is used.
        Intent refresh = shadowOf(app).getNextStartedService();
        assertEquals("com.google.firebase.INSTANCE_ID_EVENT", refresh.getAction());
        Robolectric.buildService(MyInstanceIDListenerService.class, refresh).create().startCommand(0, 1);
        app.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE).edit().clear().commit();
        noNetwork();
        PushNotificationanager.RegisterDevice(game.get());
        awaitEngine(2);
        assertEquals("token:" + token, engine.get(1));

        // Handling the registration intent directly, with no network, reports failure.
        RegistrationIntentService registration = Robolectric.buildService(RegistrationIntentService.class).create().get();
        registration.onHandleIntent(new Intent(app, RegistrationIntentService.class));
        assertEquals("registration failed", engine.get(2));

        // With the kept token cleared and still no network, RegisterDevice reports failure too, as
        // the fourth callback.
        ReflectionHelpers.setStaticField(MyInstanceIDListenerService.class, "token", null);
        PushNotificationanager.RegisterDevice(game.get());
        awaitEngine(4);
        assertEquals("registration failed", engine.get(3));
        game.pause().stop().destroy();
    }

    @Test
    public void registrationServiceFetchesATokenForTheSender() {
        // The token reported for sender 98765 ends with ":GCM-98765".
        PushNotificationanager.setSenderID("98765");
        Robolectric.buildService(RegistrationIntentService.class).create().get()
                .onHandleIntent(new Intent(app, RegistrationIntentService.class));
        assertEquals(1, engine.size());
        assertTrue(engine.get(0).startsWith("token:") && engine.get(0).endsWith(":GCM-98765"));
    }

    @Test
    public void tappingThePushOpensTheGameWithItsMid() throws Exception {
        Robolectric.buildService(MyFcmListenerService.class, push("com.google.firebase.MESSAGING_EVENT", "tap", "1"))
                .create().startCommand(0, 1);
        // Sending the notification's content intent opens NativeActivitySmap. Creating that
        // activity with the intent stores the mid where Pnote.GetMID reads it.
        shown(2).contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(new ComponentName(app, NativeActivitySmap.class), opened.getComponent());
        ActivityController<NativeActivitySmap> game = Robolectric.buildActivity(NativeActivitySmap.class, opened).setup();
        assertEquals("mid-tap", Pnote.GetMID());
        game.pause().stop().destroy();
    }

    @Test
    public void localNotificationIsScheduledFiresToTheEngineAndCanBeCancelled() throws Exception {
        ActivityController<NativeActivitySmap> game = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        PushReceiverToNative.OnRegisterNative();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Two alarms are set, one minute and one minute plus a second ahead. Cancelling id 8
        // leaves only the first, which is due at exactly at.
        long at = System.currentTimeMillis() + 60000;
        LocalNotificationManager.StartNotification(game.get(), at, "stamina full", 7);
        LocalNotificationManager.StartNotification(game.get(), at + 1000, "event", 8);
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        LocalNotificationManager.CancelNotification(game.get(), 8);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(at, alarm.getTriggerAtMs());

        // Firing the remaining alarm posts its text under id 7 and sends local:<title>:<id> to the
        // engine. Id 8 is never shown.
        PendingIntent fire = alarm.operation;
        fire.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("stamina full", shown(7).extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Arrays.asList("local:stamina full:7"), engine);
        assertNull(shadowOf(notifications).getNotification(8));
        game.pause().stop().destroy();
    }
}
