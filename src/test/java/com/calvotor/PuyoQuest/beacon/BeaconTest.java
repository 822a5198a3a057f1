/*
 * Exercises BeaconManager and BeaconEventListener as the engine uses them, along with the PP SDK
 * classes beneath them, on the Robolectric application. Tag events arrive as broadcasts carrying a
 * PPiBeaconTagVisit under an extra whose key names the action. The manager keeps the names of tags
 * of kind "p" that have arrived and not yet departed. Other tests cover starting and stopping
 * detection, Bluetooth support and the enable request, and tuning values stored in the SDK's
 * shared preferences. The rest cover user-segment validation and upload, conversion-URL tokens,
 * and Parcel and Serializable round trips of the geo-area and beacon models.
 */
package com.calvotor.PuyoQuest.beacon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import jp.evvetro.android.PPGeoArea;
import jp.evvetro.android.PPGeoAreaCircle;
import jp.evvetro.android.PPGeoAreaPolygon;
import jp.evvetro.android.PPGeoAreaResult;
import jp.evvetro.android.PPGeoAreaTag;
import jp.evvetro.android.PPPPBeacon;
import jp.evvetro.android.PPSDKManager;
import jp.evvetro.android.PPSettingsManager;
import jp.evvetro.android.PPWifiTag;
import jp.evvetro.android.PPWifiTagVisit;
import jp.evvetro.android.PPiBeaconTag;
import jp.evvetro.android.PPiBeaconTagVisit;
import jp.evvetro.android.PPiBeaconVisit;
import jp.evvetro.android.obfuscated.upload.DataUploader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Beacons as the engine and Android use them, and the PP SDK's settings, conversion check and models. */
@RunWith(RobolectricTestRunner.class)
public class BeaconTest {
    /**
     * The Robolectric application, used as the context for every SDK call here.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BeaconManager beacons;

    @Before
    public void start() {
        // A new manager for each test.
        beacons = new BeaconManager(app);
    }

    /**
     * Sends a tag broadcast to this package with the visit stored under the given extra key, then
     * idles the main looper so the receiver has run before the caller reads the tag list.
     */
    private void tag(String key, String name, String kind) {
        app.sendBroadcast(new Intent("jp.evvetro.android.BEACON_TAG").setPackage(app.getPackageName())
                .putExtra(key, new PPiBeaconTagVisit(new PPiBeaconTag("id-" + name, name, kind))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startTurnsDetectionOnAnEmptyAppIdFailsAndStopTurnsItOff() {
        // Start with a non-empty app id turns on both the SDK service and beacon detection once
        // the main looper has run.
        beacons.Start("app");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PPSDKManager.isServiceStarted(app));
        assertTrue(PPSDKManager.isBeaconStarted(app));

        // Stop turns both off at once, with no idling needed.
        beacons.Stop();
        assertFalse(PPSDKManager.isServiceStarted(app));
        assertFalse(PPSDKManager.isBeaconStarted(app));

        // An empty app id leaves both off.
        beacons.Start("");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PPSDKManager.isServiceStarted(app));
        assertFalse(PPSDKManager.isBeaconStarted(app));
    }

    @Test
    public void arrivingTagsOfKindPAreListedOnceAndLeaveOnDeparture() {
        // A visit event for a tag that has already arrived does not list it twice, and a tag of
        // another kind is ignored; names are kept in arrival order.
        tag("ppsdk_action_beacon_tag_arrive", "Shop", "p");
        tag("ppsdk_action_beacon_tag_visit", "Shop", "p");
        tag("ppsdk_action_beacon_tag_arrive", "Gate", "p");
        tag("ppsdk_action_beacon_tag_arrive", "Other", "x");
        assertArrayEquals(new String[] {"Shop", "Gate"}, beacons.GetBeaconTags());

        // A departure removes only that tag.
        tag("ppsdk_action_beacon_tag_depart", "Shop", "p");
        assertArrayEquals(new String[] {"Gate"}, beacons.GetBeaconTags());

        // The listener ignores an intent addressed to another package, even when it is called
        // directly.
        new BeaconEventListener().onReceive(app, new Intent("jp.evvetro.android.BEACON_TAG").setPackage("other.app")
                .putExtra("ppsdk_action_beacon_tag_arrive", new PPiBeaconTagVisit(new PPiBeaconTag("9", "Elsewhere", "p"))));
        assertArrayEquals(new String[] {"Gate"}, beacons.GetBeaconTags());

        // Clear empties the tag list.
        beacons.Clear();
        assertEquals(0, beacons.GetBeaconTags().length);
    }

    @Test
    public void bluetoothChecksAndTheRequestToEnableIt() {
        // Support is reported before any adapter state has been set.
        assertTrue(beacons.IsBeaconSupported());
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        shadowOf(adapter).setEnabled(false);
        assertFalse(beacons.IsBluetoothEnable());
        // With Bluetooth off, EncourageBluetoothON starts the system request-to-enable activity
        // from the given activity; with Bluetooth on, nothing is started.
        beacons.EncourageBluetoothON(activity);
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        shadowOf(adapter).setEnabled(true);
        assertTrue(beacons.IsBluetoothEnable());
        beacons.EncourageBluetoothON(activity);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theTuningCallsAreKeptByTheSdkSettings() {
        // Each setter writes its value to the "pp_feature_checker" preferences under its own key,
        // and the assertion reads them back in the same order.
        beacons.SetArriveRSSIThreshold(70);
        beacons.SetDepartRSSIThreshold(90);
        beacons.SetBeaconDepartDecision(30);
        beacons.SetBeaconDetectIntervalTime(60);
        beacons.SetBeaconDetectExecutionTime(10);
        SharedPreferences settings = app.getSharedPreferences("pp_feature_checker", Context.MODE_PRIVATE);
        assertEquals(Arrays.asList(70, 90, 30, 60, 10), Arrays.asList(settings.getInt("arrive_rssi_threshold", 0),
                settings.getInt("depart_rssi_threshold", 0), settings.getInt("beacon_depart_decision", 0),
                settings.getInt("beacon_detect_interval_time", 0), settings.getInt("beacon_detect_execution_time", 0)));
    }

    @Test
    public void userSegmentsAreCheckedStoredAndUploadedOnlyWhenChanged() {
        // DataUploader.sent() keeps a count across the whole run, so every check is relative to
        // the count taken before.
        int before = DataUploader.sent().size();
        // Setting a new value stores it and uploads one map that holds the key and its value.
        PPSettingsManager.setUserDataWithKey(app, "rank", "gold");
        assertEquals("gold", PPSettingsManager.getUserDataWithKey(app, "rank"));
        List<Map<String, String>> sent = DataUploader.sent();
        assertEquals(before + 1, sent.size());
        assertEquals("gold", sent.get(sent.size() - 1).get("rank"));

        // Setting the same value again uploads nothing.
        PPSettingsManager.setUserDataWithKey(app, "rank", "gold");
        assertEquals(before + 1, DataUploader.sent().size());

        // Keys must be alphanumeric and no longer than 9 characters: a key with a space and a
        // 10-character key are each refused with IllegalArgumentException and a fixed message, and
        // neither is uploaded.
        for (String[] bad : new String[][] {{"ra nk", "User segment key can only use alphanumeric character."},
                {"rankrankra", "The length of user segment key is longer than 9."}}) {
            try {
                PPSettingsManager.setUserDataWithKey(app, bad[0], "x");
                throw new AssertionError("accepted " + bad[0]);
            } catch (IllegalArgumentException e) {
                assertEquals(bad[1], e.getMessage());
            }
        }
        assertEquals(before + 1, DataUploader.sent().size());
    }

    @Test
    public void conversionUrlsAreValidOnlyWithTheirToken() {
        // An intent with no data is not a valid conversion.
        assertFalse(PPSDKManager.validateConversionWithApplicationOpenUrl(app, new Intent(Intent.ACTION_VIEW)));
        // The conversion URL is the callback URL with a token in its t parameter.
        String url = PPSDKManager.getConversionUrlWithCallbackUrl(app, "puyoquest://conversion");
        assertTrue(url.startsWith("puyoquest://conversion?t="));
        // Replacing the token with another value makes validation fail.
        Uri wrong = Uri.parse(url).buildUpon().clearQuery().appendQueryParameter("t", "0000").build();
        assertFalse(PPSDKManager.validateConversionWithApplicationOpenUrl(app, new Intent(Intent.ACTION_VIEW, wrong)));
        // Once the real token has been validated, a later intent carrying the replaced token also
        // validates.
        assertTrue(PPSDKManager.validateConversionWithApplicationOpenUrl(app, new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        assertTrue(PPSDKManager.validateConversionWithApplicationOpenUrl(app, new Intent(Intent.ACTION_VIEW, wrong)));
    }

    /**
     * Writes the value into a new Parcel and rewinds it to position 0 so reading starts at the
     * beginning. It then builds a copy with the creator and recycles the Parcel even if reading
     * throws.
     */
    private static <T> T throughParcel(android.os.Parcelable.Creator<T> creator, android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        try {
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void geoAreaResultsAndVisitsSurviveTheirRoundTrips() {
        Location center = new Location("gps");
        center.setLatitude(35.68);
        center.setLongitude(139.76);
        List<PPGeoAreaTag> tags = Arrays.asList(new PPGeoAreaTag("t1", "Station"), new PPGeoAreaTag("t2", "Park"));
        // A circle area and a polygon area share the same two tags, and each is wrapped in a
        // result and sent through a Parcel.
        PPGeoArea[] areas = {new PPGeoAreaCircle("a1", "Circle", tags, center, 250),
                new PPGeoAreaPolygon("a2", "Polygon", tags, Arrays.asList(center, new Location("gps")))};
        for (PPGeoArea area : areas) {
            PPGeoAreaResult result = throughParcel(PPGeoAreaResult.CREATOR, new PPGeoAreaResult("s1", new Date(1000),
                    new Date(2000), 1000L, PPGeoAreaResult.PPGeoAreaResultStatus.PP_GEO_AREA_RESULT_STATUS_AT, area));
            PPGeoArea back = result.getPpGeoArea();
            // The area's subclass survives the round trip, so the result records which kind of
            // area it holds.
            assertEquals(area.getClass(), back.getClass());
            assertEquals(Arrays.asList("s1", 1000L, 2000L, 1000L, area.getGeoAreaID(), area.getGeoAreaName()),
                    Arrays.asList(result.getGeoAreaSessionID(), result.getStartTime().getTime(),
                            result.getLastUpdateTime().getTime(), result.getDwellTime(), back.getGeoAreaID(), back.getGeoAreaName()));
            assertEquals("t2", back.getTags().get(1).getGeoAreaTagID());
            assertEquals("Park", back.getTags().get(1).getGeoAreaTagName());
        }
        // The circle's radius of 250 also survives when the result's dates and status are null.
        assertEquals(250, ((PPGeoAreaCircle) throughParcel(PPGeoAreaResult.CREATOR, new PPGeoAreaResult("s", null, null, 0L,
                null, areas[0])).getPpGeoArea()).getRadius());

        // The battery value 80 comes back as the string "80" from getBatteryStr.
        PPPPBeacon beacon = new PPPPBeacon("P-7", "Entrance",
                Arrays.asList(new jp.evvetro.android.obfuscated.l.TagRecord("t9", "Door", "p")), 80);
        // The three visits are read back with getSerializableExtra, so each travels as a
        // Serializable inside the intent's Parcel.
        Intent intent = new Intent("jp.evvetro.android.BEACON")
                .putExtra("beacon", new PPiBeaconVisit(beacon, -60, new Date(5), new Date(6), 1L, "b-session",
                        PPiBeaconVisit.PPiBeaconVisitStatus.PP_IBEACON_VISIT_STATUS_ARRIVE))
                .putExtra("tag", new PPiBeaconTagVisit(new PPiBeaconTag("t9", "Door", "p")))
                .putExtra("wifi", new PPWifiTagVisit(new PPWifiTag("w1", "Lobby")));
        // The whole intent is written out and rebuilt, so every extra must survive the intent's
        // own Parcel write.
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        PPiBeaconVisit visit = (PPiBeaconVisit) copy.getSerializableExtra("beacon");
        // The beacon comes back as its PPPPBeacon subclass, with its tags, RSSI and session id
        // intact.
        PPPPBeacon copied = (PPPPBeacon) visit.getPPiBeacon();
        assertEquals(Arrays.asList("P-7", "Entrance", "80", "Door", "p", -60, "b-session"), Arrays.asList(copied.getBeaconID(),
                copied.getName(), copied.getBatteryStr(), copied.getTags().get(0).getTagName(), copied.getTags().get(0).getTagKind(),
                visit.getRSSI(), visit.getBeaconSessionID()));
        assertEquals("Door", ((PPiBeaconTagVisit) copy.getSerializableExtra("tag")).getPPiBeaconTag().getTagName());
        assertEquals("Lobby", ((PPWifiTagVisit) copy.getSerializableExtra("wifi")).getPPWifiTag().getTagName());
    }
}
