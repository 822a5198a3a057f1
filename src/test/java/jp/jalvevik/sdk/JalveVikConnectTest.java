/*
 * Tests JalveVik.connect against a local VideoAdsServer. Setup clears the singletons and static
 * connect state by reflection, so each test connects from scratch, and builds a server with two
 * networks and two zones. connect() points ApiClient at a URL, starts a connection for three zone
 * ids and polls until the listener records a failure or isConnect turns true. The tests check the
 * chosen network, request parameters, zone lookups, failure kinds with their messages, and how the
 * uid is derived.
 */
package jp.jalvevik.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

import server.VideoAdsServer;

@RunWith(RobolectricTestRunner.class)
public class JalveVikConnectTest {
    private static final String APP_ID = "app-7";
    private static final String APP_KEY = "secret-7";

    private Activity activity;
    private VideoAdsServer server;
    /**
     * Set only by onConnectFailed; null means no failure has been reported yet.
     */
    private ConnectError failure;

    private final JalveVikListener listener = new JalveVikListener() {
        @Override public void onVideoAdsAvailabilityChange(String zoneId, boolean isAvailable) {}
        @Override public void onVideoAdsOpen(String zoneId) {}
        @Override public void onVideoAdsClose(String zoneId) {}
        @Override public void onVideoAdsReward(boolean isSuccess) {}
        @Override public void onConnectFailed(ConnectError error) {
            failure = error;
        }
    };

    @Before
    public void setUp() throws Exception {
        // This reset is also relied on midway through the failing-network test, which calls setUp
        // again before a second connect.
        for (Class<?> type : new Class<?>[] {ConnectionManager.class, ApiClient.class, DeviceIdProvider.class, AdsConfig.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(ConnectionManager.class, "connectTask", null);
        ReflectionHelpers.setStaticField(JalveVik.class, "context", null);
        ReflectionHelpers.setStaticField(JalveVik.class, "lastErrorMessage", null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // reward-1 has type 0 with both networks and inter-1 has type 1 with the first network
        // only; the zone test reads these types back as REWARD and INTERSTITIAL.
        server = new VideoAdsServer(APP_ID, APP_KEY)
                .addNetwork("adcolony", "ac-media").addNetwork("maio", "maio-media")
                .addZone("reward-1", 0, "adcolony", "ac-zone-1", "maio", "maio-zone-1")
                .addZone("inter-1", 1, "adcolony", "ac-zone-2");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void connect(String url, String appKey) {
        // apiUrl is a static field set before connect, so every ApiClient request goes to the
        // given server.
        ReflectionHelpers.setStaticField(ApiClient.class, "apiUrl", url);
        JalveVik.connect(activity, APP_ID, appKey, Arrays.asList("reward-1", "inter-1", "unknown-1"), listener, JalveVik.TYPE_ANDROID);
        // Up to 500 rounds of idling and a 10 ms sleep, ending early on a failure or a connection;
        // the interrupt is rethrown as AssertionError because this helper declares no exceptions.
        for (int i = 0; i < 500 && failure == null && !JalveVik.isConnect(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Builds the expected uid as AES/ECB/PKCS5Padding under a fixed 16-byte key, then two
     * lowercase hex digits per byte. For example, the 36-character advertising id pads to 48
     * bytes, giving 96 hex characters.
     */
    private static String encryptedHex(String id) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY_16B".getBytes(), "AES"));
        StringBuilder hex = new StringBuilder();
        for (byte b : cipher.doFinal(id.getBytes())) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    @Test
    public void connectChoosesTheFirstDeliveredNetworkWithSignedRequests() throws Exception {
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "38400000-8cf0-11bd-b23e-10b96e40000d");
        connect(server.start(), APP_KEY);

        assertNull(failure);
        assertTrue(JalveVik.isConnect());
        // The first network listed for reward-1 becomes mediaType.
        assertEquals(AdsConfig.AdNetworkKey.ADCOLONY, ReflectionHelpers.getStaticField(JalveVik.class, "mediaType"));
        Map<String, String> index = server.lastRequest("index");
        assertNotNull(index.get("oauth_signature"));
        assertEquals("1.2.0", index.get("ver"));
        assertEquals(encryptedHex("38400000-8cf0-11bd-b23e-10b96e40000d"), index.get("uid"));
        assertEquals("android", server.lastRequest("checkdevice").get("support_sdk"));

        ConnectionManager manager = ConnectionManager.getInstance(activity);
        // The manager can still be busy right after isConnect; the test allows up to 100 rounds of
        // 10 ms for it to stop.
        for (int i = 0; i < 100 && manager.isConnecting(); i++) {
            Thread.sleep(10);
        }
        assertFalse(manager.isConnecting());
    }

    @Test
    public void zonesAreFoundByPublicAndNetworkIdWithTheirType() throws Exception {
        connect(server.start(), APP_KEY);

        assertEquals(AdsConfig.AdType.REWARD, ReflectionUtils.getZoneData("reward-1", AdsConfig.ZoneLookupType.JALVEVIK).getAdType());
        assertEquals(AdsConfig.AdType.INTERSTITIAL, ReflectionUtils.getZoneData("inter-1", AdsConfig.ZoneLookupType.JALVEVIK).getAdType());
        // Lookups by a network's zone id return the public zone id; inter-1 has no second-network
        // entry, so that id reads as an empty string.
        assertEquals("reward-1", ReflectionUtils.getZoneData("maio-zone-1", AdsConfig.ZoneLookupType.MAIO).zoneId);
        assertEquals("inter-1", ReflectionUtils.getZoneData("ac-zone-2", AdsConfig.ZoneLookupType.ADCOLONY).zoneId);
        assertEquals("", ReflectionUtils.getZoneData("inter-1", AdsConfig.ZoneLookupType.JALVEVIK).maioId);
        // unknown-1 is requested but absent from the server, so its lookup gives null.
        assertNull(ReflectionUtils.getZoneData("unknown-1", AdsConfig.ZoneLookupType.JALVEVIK));
    }

    @Test
    public void anUnsupportedDeviceFailsUnsupported() throws Exception {
        // A minimum OS version of 99 rejects the device, giving UNSUPPORTED with its message.
        connect(server.setMinOsVersion(99).start(), APP_KEY);
        assertEquals(ConnectError.UNSUPPORTED, failure);
        assertEquals("This device is not supported by Noah SDK", JalveVik.getLastErrorMessage());
        assertFalse(JalveVik.isConnect());
    }

    @Test
    public void noDeliveryFailsNotDelivery() throws Exception {
        // A server with no networks or zones gives NOT_DELIVERY and leaves no error message.
        connect(new VideoAdsServer(APP_ID, APP_KEY).start(), APP_KEY);
        assertEquals(ConnectError.NOT_DELIVERY, failure);
        assertNull(JalveVik.getLastErrorMessage());
    }

    @Test
    public void aServerErrorOrARefusedSignatureFailsNetwork() throws Exception {
        // Port 0 picks a free loopback port; every request gets status 500 with no body, and
        // stopping in finally releases the server even if connect throws.
        HttpServer broken = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        broken.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        broken.start();
        try {
            connect("http://127.0.0.1:" + broken.getAddress().getPort() + "/api.php", APP_KEY);
        } finally {
            broken.stop(0);
        }
        assertEquals(ConnectError.NETWORK, failure);
        assertEquals("Noah Connection failed with status code:500", JalveVik.getLastErrorMessage());

        setUp();
        failure = null;
        // A wrong app key makes the server refuse the signature, which is also reported as
        // NETWORK.
        connect(server.start(), "wrong-key");
        assertEquals(ConnectError.NETWORK, failure);
        assertEquals("Noah Connect failed: invalid consumer key or signature", JalveVik.getLastErrorMessage());
    }

    @Test
    public void theUidIsTheEncryptedAdvertisingIdOrFallsBack() throws Exception {
        DeviceIdProvider provider = DeviceIdProvider.getInstance(activity);
        // With no advertising id stored, getUid(true) gives an empty string.
        assertEquals("", provider.getUid(true));

        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "ad-id-1");
        // getUid(false) stays empty even once an id is stored, while true returns the encrypted
        // id.
        assertEquals("", provider.getUid(false));
        assertEquals(encryptedHex("ad-id-1"), provider.getUid(true));

        // Cleared so that a new provider reads the changed manufacturer; with that manufacturer,
        // the uid is the encrypted ANDROID_ID instead.
        ReflectionHelpers.setStaticField(DeviceIdProvider.class, "instance", null);
        ShadowBuild.setManufacturer("Amazon");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        assertEquals(encryptedHex("a1b2c3d4e5f60718"), DeviceIdProvider.getInstance(activity).getUid(true));
    }
}
