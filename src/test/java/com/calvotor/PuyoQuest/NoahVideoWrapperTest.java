/*
 * Tests the rewarded and interstitial video wrapper that NativeActivitySmap creates. Each test
 * runs against a local mediation server built for it and ads stocked through AdServer, and a
 * shadow turns each engine callback into a string. start() clears the stock, resets the SDK's
 * statics by reflection and builds the activity. A test then calls connect with the networks and
 * zones to serve, waits for an availability callback and plays an ad by advancing main-looper
 * time. Results are read from plays(), which drops availability events, and from the server's last
 * request of a given kind.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import ads.AdServer;
import server.VideoAdsServer;

/** Rewarded video as the engine drives it: the wrapper NativeActivitySmap creates, the mediation server stand-in choosing the network. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoahVideoWrapperTest.ShadowNoahVideoWrapper.class)
public class NoahVideoWrapperTest {
    /**
     * The credentials the server is built with. A Connect with any other key is expected to fail
     * with reason 2.
     */
    private static final String APP_ID = "app-7";
    private static final String APP_KEY = "secret-7";
    /**
     * Holds failed:n, open:zone, close:zone, reward:bool and available:zone:bool strings in
     * arrival order. Static so the shadow can append to it.
     */
    static final List<String> engine = new ArrayList<String>();

    /**
     * Replaces the wrapper's five engine callbacks with appends to engine.
     */
    @Implements(NoahVideoWrapper.class)
    public static class ShadowNoahVideoWrapper {
        @Implementation
        protected void native_callback_onConnectFailed(int reason) {
            engine.add("failed:" + reason);
        }

        @Implementation
        protected void native_callback_onVideoAdsClose(String zoneKey) {
            engine.add("close:" + zoneKey);
        }

        @Implementation
        protected void native_callback_onVideoAdsOpen(String zoneKey) {
            engine.add("open:" + zoneKey);
        }

        @Implementation
        protected void native_callback_onVideoAdsReward(boolean isEnabled) {
            engine.add("reward:" + isEnabled);
        }

        @Implementation
        protected void native_callback_onVideoAdsAvailabilityChange(String zoneKey, boolean isEnabled) {
            engine.add("available:" + zoneKey + ":" + isEnabled);
        }
    }

    private ActivityController<NativeActivitySmap> controller;
    private NoahVideoWrapper wrapper;
    private VideoAdsServer server;

    @Before
    public void start() throws Exception {
        engine.clear();
        // Stock and SDK statics are reset first; the activity is built afterwards, and its wrapper
        // is the one the tests drive.
        AdServer.clear();
        resetSdk();
        controller = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        wrapper = (NoahVideoWrapper) controller.get().GetNoahVideoWrapper();
    }

    /** The SDK keeps its state in statics, which live from test to test: start each from none. */
    private static void resetSdk() throws Exception {
        // Each singleton is dropped so it is rebuilt on next use.
        String sdk = "jp.jalvevik.sdk.";
        for (String type : new String[] {"ConnectionManager", "ApiClient", "DeviceIdProvider", "AdsConfig"}) {
            ReflectionHelpers.setStaticField(Class.forName(sdk + type), "instance", null);
        }
        // Keys have the form Class.field. Collections start as new empty ones, flags as false, and
        // the rest as null.
        Map<String, Object> fresh = new LinkedHashMap<String, Object>();
        fresh.put("ConnectionManager.connectTask", null);
        fresh.put("JalveVik.context", null);
        fresh.put("JalveVik.lastErrorMessage", null);
        fresh.put("JalveVikMaio.availableAds", null);
        fresh.put("JalveVikMaio.timedOut", false);
        fresh.put("JalveVikAdColony.unavailableAds", null);
        fresh.put("JalveVikAdColony.setupComplete", false);
        fresh.put("JalveVikAppLovin.loadedAds", new LinkedHashMap<String, Object>());
        fresh.put("JalveVikAppLovin.availableAds", null);
        fresh.put("JalveVikAppLovin.timedOut", false);
        fresh.put("JalveVikGlossom.adListener", null);
        fresh.put("JalveVikGlossom.availableAds", null);
        fresh.put("JalveVikGlossom.timedOut", false);
        fresh.put("JalveVikNend.adSlots", new ArrayList<Object>());
        fresh.put("JalveVikNend.loadedAdIds", null);
        fresh.put("JalveVikNend.timedOut", false);
        for (Map.Entry<String, Object> field : fresh.entrySet()) {
            // The dot is escaped because split takes a regular expression. "JalveVik.context"
            // gives class JalveVik, field context.
            String[] name = field.getKey().split("\\.");
            ReflectionHelpers.setStaticField(Class.forName(sdk + name[0]), name[1], field.getValue());
        }
    }

    @After
    public void stop() {
        // Stops the server when one was started; the activity is then taken down in lifecycle
        // order.
        if (server != null) {
            server.stop();
        }
        controller.pause().stop().destroy();
    }

    /** Connects to a mediation server with the networks in order, a reward zone and an interstitial zone (network, zone id pairs). */
    private void connect(String[] networks, String[] rewardZone, String[] interZone) throws Exception {
        server = new VideoAdsServer(APP_ID, APP_KEY);
        for (String network : networks) {
            // Each network gets the media id "<network>-media".
            server.addNetwork(network, network + "-media");
        }
        // Zone 0 is reward-1 and zone 1 is inter-1, matching the indexes used by ShowReward(0),
        // IsReady(1) and GetZoneKeyIndex.
        server.addZone("reward-1", 0, rewardZone).addZone("inter-1", 1, interZone);
        // The URL is written before Connect, so the SDK's requests go to this server.
        ReflectionHelpers.setStaticField(Class.forName("jp.jalvevik.sdk.ApiClient"), "apiUrl", server.start());
        // Zone keys are passed in index order, so index 0 is reward-1 and index 1 is inter-1.
        wrapper.Connect(APP_ID, APP_KEY, new String[] {"reward-1", "inter-1"});
    }

    private void awaitServer(String call) throws InterruptedException {
        // Sleeps only, up to 500 rounds of 10 ms, without idling the looper. The assertion message
        // names the request kind that never arrived.
        for (int i = 0; i < 500 && server.lastRequest(call) == null; i++) {
            Thread.sleep(10);
        }
        assertTrue(call, server.lastRequest(call) != null);
    }

    /**
     * Same polling as awaitServer, but idles the main looper each round so posted callbacks can
     * run.
     */
    private static void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !engine.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " in " + engine, engine.contains(event));
    }

    /** The engine's open, close and reward callbacks, in order. */
    private static List<String> plays() {
        List<String> plays = new ArrayList<String>();
        for (String event : engine) {
            // Availability events can arrive at any time, so dropping them leaves only the
            // playback sequence to compare.
            if (!event.startsWith("available:")) {
                plays.add(event);
            }
        }
        return plays;
    }

    private static void play(long millis) {
        // Drains main-looper work that is already due, then advances the looper clock by millis so
        // anything due in that time runs. play(0) only drains.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Connects with one network that has both zones' ads, then shows the reward zone through. */
    private void rewardPlaysOn(String network, String rewardZone, String interZone) throws Exception {
        // Only the reward zone is stocked as rewarded; the interstitial zone is stocked as plain.
        AdServer.stockRewarded(network, rewardZone);
        AdServer.stock(network, interZone);
        connect(new String[] {network}, new String[] {network, rewardZone}, new String[] {network, interZone});
        // Reward-zone availability shows that the connect finished.
        await("available:reward-1:true");
        assertTrue(wrapper.IsReady(0));
        // Cleared so that plays() holds only this playback.
        engine.clear();

        wrapper.ShowReward(0);
        // A full ad length lets playback finish, so close and reward:true follow open.
        play(AdServer.AD_LENGTH_MS);
        assertEquals(Arrays.asList("open:reward-1", "close:reward-1", "reward:true"), plays());
        // The end of play is also reported to the server.
        awaitServer("playend");
    }

    @Test
    public void maioPlaysARewardedVideo() throws Exception {
        rewardPlaysOn("maio", "m-1", "m-2");
    }

    @Test
    public void adColonyPlaysARewardedVideo() throws Exception {
        rewardPlaysOn("adcolony", "ac-1", "ac-2");
    }

    @Test
    public void appLovinPlaysARewardedVideo() throws Exception {
        rewardPlaysOn("applovin", "al-1", "al-2");
    }

    @Test
    public void glossomPlaysARewardedVideo() throws Exception {
        rewardPlaysOn("gpa", "g-1", "g-2");
    }

    @Test
    public void nendPlaysARewardedVideo() throws Exception {
        rewardPlaysOn("nend", "101.key-a", "102.key-b");
    }

    @Test
    public void aSkippedPlayRewardsNothing() throws Exception {
        // Both zones are stocked with plain ads in one call.
        AdServer.stock("maio", "m-1", "m-2");
        connect(new String[] {"maio"}, new String[] {"maio", "m-1"}, new String[] {"maio", "m-2"});
        await("available:reward-1:true");
        engine.clear();

        wrapper.ShowReward(0);
        // Only a third of the ad plays before its dialog is cancelled, so the close is followed by
        // reward:false.
        play(AdServer.AD_LENGTH_MS / 3);
        ShadowDialog.getLatestDialog().cancel();
        play(0);
        assertEquals(Arrays.asList("open:reward-1", "close:reward-1", "reward:false"), plays());
    }

    @Test
    public void showInterstitialPlaysTheInterstitialZone() throws Exception {
        AdServer.stock("applovin", "al-1", "al-2");
        connect(new String[] {"applovin"}, new String[] {"applovin", "al-1"}, new String[] {"applovin", "al-2"});
        // The interstitial zone is ready at index 1; an unknown zone key reports not ready.
        await("available:inter-1:true");
        assertTrue(wrapper.IsReady(1));
        assertFalse(jp.jalvevik.sdk.JalveVik.isReady("other"));
        engine.clear();

        wrapper.ShowInterstitial(1);
        play(AdServer.AD_LENGTH_MS);
        // An interstitial reports open and close but no reward callback.
        assertEquals(Arrays.asList("open:inter-1", "close:inter-1"), plays());
    }

    @Test
    public void aNetworkWithNothingToFillIsReportedAndTheNextOneIsUsed() throws Exception {
        // Only the second network is stocked, so the first one in the order has nothing to fill.
        AdServer.stockRewarded("adcolony", "ac-1");
        AdServer.stock("adcolony", "ac-2");
        connect(new String[] {"maio", "adcolony"}, new String[] {"maio", "m-1", "adcolony", "ac-1"},
                new String[] {"maio", "m-2", "adcolony", "ac-2"});
        // Waits for the connection while draining the looper each round.
        for (int i = 0; i < 500 && !wrapper.IsConnect(); i++) {
            play(0);
            Thread.sleep(10);
        }
        // Advances 20 seconds of looper time, so any wait on the first network runs out and the
        // next one is tried.
        play(20000);
        awaitServer("nostock");
        // The stock-out report names the first network and the AD_STOCK_OUT message.
        assertEquals("maio", server.lastRequest("nostock").get("video_adnet_key"));
        assertEquals("AD_STOCK_OUT", server.lastRequest("nostock").get("err_msg"));
        await("available:reward-1:true");

        wrapper.ShowReward(0);
        play(AdServer.AD_LENGTH_MS);
        assertEquals(Arrays.asList("open:reward-1", "close:reward-1", "reward:true"), plays());
    }

    @Test
    public void connectFailuresReachTheEngineWithTheirReasonUntilDisposed() throws Exception {
        // Checked before any Connect: the version string and the unconnected state.
        assertEquals("1.2.0", wrapper.GetVersion());
        assertFalse(wrapper.IsConnect());

        // A server demanding OS version 99 makes Connect fail with reason 3 and this message.
        server = new VideoAdsServer(APP_ID, APP_KEY).setMinOsVersion(99);
        ReflectionHelpers.setStaticField(Class.forName("jp.jalvevik.sdk.ApiClient"), "apiUrl", server.start());
        wrapper.Connect(APP_ID, APP_KEY, new String[] {"reward-1", "inter-1"});
        await("failed:3");
        assertEquals("This device is not supported by Noah SDK", wrapper.GetLastErrorMessage());
        // Zone key indexes follow the order given to Connect even after a failed connect; an
        // unknown key gives -1.
        assertEquals(1, wrapper.GetZoneKeyIndex("inter-1"));
        assertEquals(-1, wrapper.GetZoneKeyIndex("other"));
        server.stop();

        resetSdk();
        // With no networks or zones, Connect fails with reason 1.
        connect(new String[0], new String[0], new String[0]);
        await("failed:1");

        resetSdk();
        // Stops the server that connect started before a new one replaces it.
        server.stop();
        server = new VideoAdsServer(APP_ID, APP_KEY).addNetwork("maio", "m");
        ReflectionHelpers.setStaticField(Class.forName("jp.jalvevik.sdk.ApiClient"), "apiUrl", server.start());
        // A wrong key against a known network fails with reason 2 and a signature error, and the
        // wrapper stays unconnected.
        wrapper.Connect(APP_ID, "wrong-key", new String[] {"reward-1"});
        await("failed:2");
        assertEquals("Noah Connect failed: invalid consumer key or signature", wrapper.GetLastErrorMessage());
        assertFalse(wrapper.IsConnect());

        resetSdk();
        engine.clear();
        // After Dispose, Connect still reaches the server's index request and records the error
        // message, but no callback reaches the engine.
        wrapper.Dispose();
        wrapper.Connect(APP_ID, "wrong-key", new String[] {"reward-1"});
        awaitServer("index");
        // A fixed 50 rounds, since no event is expected.
        for (int i = 0; i < 50; i++) {
            play(0);
            Thread.sleep(10);
        }
        assertEquals("Noah Connect failed: invalid consumer key or signature", wrapper.GetLastErrorMessage());
        assertTrue(engine.isEmpty());
    }
}
