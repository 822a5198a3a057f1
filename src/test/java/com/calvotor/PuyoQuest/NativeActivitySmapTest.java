/*
 * Exercises NativeActivitySmap and its helpers on a Robolectric activity. The tests cover deep
 * links kept per scheme and device facts taken from the time zone, secure settings and SDK level.
 * They also cover sound that follows the ringer and headset, orientation that follows tilt,
 * package and process checks, string resources, the clipboard, mail intents and the contact
 * tables. Each test launches its own activity, and static state in FOX and VolumeManager is reset
 * beforehand so that results do not carry over between tests.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Sensor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = NativeActivitySmapTest.ShadowAudioSystem.class)
public class NativeActivitySmapTest {
    /** The device's audio output: 256 frames per buffer. */
    @Implements(className = "android.media.AudioSystem")
    public static class ShadowAudioSystem {
        /**
         * This fixed frame count is the value GetNativeAudioBufferSize is expected to return.
         */
        @Implementation
        protected static int getPrimaryOutputFrameCount() {
            return 256;
        }
    }

    /** A contacts provider with two contacts, one of them with two addresses. */
    public static class ContactsProvider extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"contact_id", "data1", "display_name"});
            if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(args[0])) {
                cursor.addRow(new Object[] {"7", "ann@example.com", null});
                cursor.addRow(new Object[] {"9", "bob@example.com", null});
                cursor.addRow(new Object[] {"7", "ann@work.example", null});
            } else {
                cursor.addRow(new Object[] {"7", null, "Ann"});
                cursor.addRow(new Object[] {"8", null, "Nomail"});
                cursor.addRow(new Object[] {"9", null, "Bob"});
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private ActivityController<NativeActivitySmap> controller;
    private NativeActivitySmap activity;

    @Before
    public void resetStatics() {
        // FOX records each call in its static told list; clearing it lets the deep-link test
        // compare the whole call sequence.
        ReflectionHelpers.<List<?>>getStaticField(FOX.class, "told").clear();
        // A newly constructed VolumeManager replaces the singleton so that no headset receiver or
        // plug state from an earlier test is reused.
        ReflectionHelpers.setStaticField(VolumeManager.class, "INSTANCE", ReflectionHelpers.callConstructor(VolumeManager.class));
    }

    @After
    public void closeActivity() {
        // The controller is null when a test has already torn down its activity, as
        // soundFollowsRingerAndHeadset does.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Keeps the controller so that closeActivity can pause, stop and destroy the same activity
     * afterwards.
     */
    private NativeActivitySmap launch(Intent intent) {
        controller = Robolectric.buildActivity(NativeActivitySmap.class, intent).setup();
        activity = controller.get();
        return activity;
    }

    private NativeActivitySmap launch() {
        return launch(new Intent(Intent.ACTION_MAIN));
    }

    @Test
    public void deepLinksAreKeptPerSchemeUntilReset() {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("foo://bar?x=1")));
        assertEquals("foo://bar?x=1", activity.GetIntentUrl());
        assertEquals("foo://bar?x=1", activity.GetIntentUrlForKey("foo"));
        assertEquals("foo://bar?x=1", activity.GetAtomUri());

        // A new view intent replaces the current link and stores it under its own scheme, while
        // the link kept under foo stays.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("baz://open")));
        assertEquals("baz://open", activity.GetIntentUrl());
        assertEquals("baz://open", activity.GetIntentUrlForKey("baz"));
        assertEquals("foo://bar?x=1", activity.GetIntentUrlForKey("foo"));
        assertEquals("baz://open", activity.GetAtomUri());

        activity.ResetIntentUrl();
        // Each reset clears only its own slot, so the link stored under baz survives the reset of
        // foo.
        activity.ResetIntentUrlForKey("foo");
        activity.ResetAtomUri();
        assertNull(activity.GetIntentUrl());
        assertNull(activity.GetIntentUrlForKey("foo"));
        assertEquals("baz://open", activity.GetIntentUrlForKey("baz"));
        assertNull(activity.GetAtomUri());

        controller.pause().resume();
        // Both starts hand the first link to SetUrlScheme, not the later baz link and not null
        // after the resets.
        assertEquals(Arrays.asList("initialize", "sendConversion", "sendStartSession", "SetUrlScheme foo://bar?x=1",
                "sendStartSession", "SetUrlScheme foo://bar?x=1"), FOX.told());
    }

    @Test
    public void deviceFacts() {
        Settings.Secure.putString(launch().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2a9c0d11e4b873");
        TimeZone saved = TimeZone.getDefault();
        try {
            // Offsets are written as a sign, two hour digits and two minute digits, so a half-hour
            // zone gives +0530.
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            assertEquals("+0530", NativeActivitySmap.GetTimezone());
            TimeZone.setDefault(TimeZone.getTimeZone("America/Caracas"));
            assertEquals("-0400", NativeActivitySmap.GetTimezone());
        } finally {
            TimeZone.setDefault(saved);
        }
        // The device id is read back from the secure ANDROID_ID setting written above.
        assertEquals("5f2a9c0d11e4b873", NativeActivitySmap.GetDevicveId());
        assertEquals("8.2.2", NativeActivitySmap.getVersionName());

        // SDK_INT is changed through reflection and restored in finally so that later tests see
        // the real level.
        int sdk = Build.VERSION.SDK_INT;
        try {
            assertFalse(NativeActivitySmap.IsDeprecatedOS());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 15);
            // Level 15 counts as deprecated but not as low spec; level 13 counts as low spec.
            assertTrue(NativeActivitySmap.IsDeprecatedOS());
            assertFalse(NativeActivitySmap.IsLowSpecDevice());
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 13);
            assertTrue(NativeActivitySmap.IsLowSpecDevice());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void soundFollowsRingerAndHeadset() {
        launch();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        HeadsetStateReceiver headset = VolumeManager.getInstance().headsetReceiver;
        // Launching the activity registers a headset-plug receiver on the application.
        assertTrue(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
        assertEquals(256, activity.GetNativeAudioBufferSize());

        // In silent mode, sound is off unless a headset is plugged in.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        assertFalse(activity.isSound());
        // The broadcast is delivered only when the main looper is idled; a state extra of 1 marks
        // the headset as plugged.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(headset.plugged);
        assertTrue(activity.isSound());

        controller.pause().stop();
        // Stopping the activity unregisters the headset receiver.
        assertFalse(shadowOf(activity.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_HEADSET_PLUG)));
        controller.destroy();
        // The controller is set to null so that closeActivity does not destroy the activity a
        // second time.
        controller = null;
    }

    @Test
    public void tiltPastEightTurnsThePortrait() {
        launch();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        int before = activity.getRequestedOrientation();
        // A y reading of 5 leaves the requested orientation unchanged, while -9 requests reverse
        // portrait and 9 requests portrait.
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 5f, 0f}).build());
        assertEquals(before, activity.getRequestedOrientation());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, -9f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {0f, 9f, 0f}).build());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void anEmulatorPackageFinishesTheActivity() {
        launch();
        // With no matching package installed, the activity keeps running.
        activity.AbortSimulator();
        assertFalse(activity.isFinishing());
        install("com.bluestacks.home");
        activity.AbortSimulator();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void packageAndProcessChecksGiveThePositionOfTheMatch() {
        launch();
        // Is checks the comma-separated prefixes against installed package names and returns the
        // 1-based position of the match, or 0 if none matches. The installed com.foo.app matches
        // the second entry, which gives 2.
        assertEquals(0, PuyoChack.Is("x.y,com.foo"));
        install("com.foo.app");
        assertEquals(2, PuyoChack.Is("x.y,com.foo"));

        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.processName = "x.y.daemon";
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(process));
        // Start does the same check against running process names: x.y.daemon matches the first
        // entry, which gives 1.
        assertEquals(1, PuyoChack.Start("x.y,com.foo"));
        assertEquals(0, PuyoChack.Start("com.bar"));
    }

    @Test
    public void stringResourcesByName() {
        launch();
        assertEquals("PuyoQuest", ResourceUtility.GetString("app_name"));
        // An unknown resource name gives an empty string rather than null.
        assertEquals("", ResourceUtility.GetString("no_such_string"));
    }

    @Test
    public void clipboardTextGoesThroughTheSystemClipboard() {
        Clipboard clipboard = (Clipboard) launch().GetClipboard();
        clipboard.SetText("ID: 4821-77");
        ClipboardManager system = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Text set through the wrapper can be read from the first item of the system clipboard,
        // and read back through the wrapper.
        assertEquals("ID: 4821-77", system.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ID: 4821-77", clipboard.GetText());
    }

    @Test
    public void sendMailStartsAMailtoIntent() {
        launch().SendMail("support@example.com", "Help", "Body text");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // The address goes into a mailto data URI, while the subject and body travel as extras.
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("mailto:support@example.com", sent.getDataString());
        assertEquals("Help", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void isAccountFillsTheContactTables() {
        launch();
        // Registers the test provider under the contacts authority so that the activity's contact
        // queries reach it.
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        // With no account on the device, IsAccount is false and the tables are not relied on.
        assertFalse(activity.IsAccount());

        shadowOf(AccountManager.get(activity)).addAccount(new Account("me@example.com", "com.google"));
        assertTrue(activity.IsAccount());
        // Only contacts that have an address are kept: contact 8 has none and appears in neither
        // the ids nor the names.
        assertEquals(Arrays.asList("7", "9"), NativeActivitySmap.getContactIds());
        // Addresses are grouped by contact id in the order the query returned them.
        assertEquals(Arrays.asList("ann@example.com", "ann@work.example"), NativeActivitySmap.getContactEmails().get("7"));
        assertEquals("Bob", NativeActivitySmap.getContactNames().get("9"));
        assertFalse(NativeActivitySmap.getContactNames().containsKey("8"));
    }
}
