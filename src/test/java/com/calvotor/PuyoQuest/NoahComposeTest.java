/*
 * Drives NoahCompose, the offerwall, against a local Noah server that is started for each test. A
 * Robolectric shadow turns each native engine callback into a string in the shared engine list.
 * start() clears the SDK's static session, points its API client at the new server, builds the
 * game and UI activities and attaches the offerwall view to the UI activity. Each test calls
 * NoahCompose from a separate thread, then pumps the main looper until an expected callback
 * appears. It then checks the callbacks, the server's calls and where the views were placed.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import jp.synotia.sdk.Noah;
import server.NoahServer;

/** The offerwall as the engine drives NoahCompose, against the Noah server stand-in; engine callbacks through a shadow. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = NoahComposeTest.ShadowNoahCompose.class)
public class NoahComposeTest {
    /**
     * Callbacks in arrival order, written as name or name:value. The list is static because
     * Robolectric builds the shadow instances, and they have no reference to the test. For the
     * same reason start() must clear it before each test.
     */
    static final List<String> engine = new ArrayList<String>();

    /**
     * Each shadowed NoahCompose callback appends a fixed label instead of reaching the engine, so
     * a test can assert the exact sequence the engine would have received.
     */
    @Implements(NoahCompose.class)
    public static class ShadowNoahCompose {
        /**
         * Values follow a colon: AvailableWidget(true) gives "available:true" and OnWidget(1)
         * gives "widget:1". await matches these exact strings.
         */
        @Implementation protected void native_callback_AvailableWidget(boolean available) { engine.add("available:" + available); }
        @Implementation protected void native_callback_OnWidget(int result) { engine.add("widget:" + result); }
        @Implementation protected void native_callback_UpdatedWidget(boolean updated) { engine.add("updated:" + updated); }
        @Implementation protected void native_callback_closeBannerException() { engine.add("closeBannerException"); }
        @Implementation protected void native_callback_onBannerViewException() { engine.add("bannerException"); }
        @Implementation protected void native_callback_onBannerViewRetryFailed() { engine.add("bannerRetryFailed"); }
        @Implementation protected void native_callback_onBannerViewUnConnected() { engine.add("bannerUnconnected"); }
        @Implementation protected void native_callback_onCommitException() { engine.add("commitException"); }
        @Implementation protected void native_callback_onCommitOver() { engine.add("commitOver"); }
        @Implementation protected void native_callback_onCommitRetryFailed() { engine.add("commitRetryFailed"); }
        @Implementation protected void native_callback_onCommitSuccess() { engine.add("commitSuccess"); }
        @Implementation protected void native_callback_onCommitUnConnected() { engine.add("commitUnconnected"); }
        @Implementation protected void native_callback_onConnectException() { engine.add("connectException"); }
        @Implementation protected void native_callback_onConnectRetryFailed() { engine.add("connectRetryFailed"); }
        @Implementation protected void native_callback_onConnectSuccess() { engine.add("connectSuccess"); }
        @Implementation protected void native_callback_onConnectUnConnected() { engine.add("connectUnconnected"); }
        @Implementation protected void native_callback_pauseException() { engine.add("pauseException"); }
        /**
         * The banner-close request is recorded as well, so a test can see that Pause closed the
         * banner.
         */
        @Implementation protected void native_closeBanner() { engine.add("closeBanner"); }
    }

    /**
     * Rebuilt for each test. Its start() returns the base URL the SDK's ApiClient is pointed at,
     * and calls() lists the requests it received, which tests index and search.
     */
    private NoahServer server;
    /**
     * The game activity, whose connectivity service and started intents the tests inspect.
     */
    private ActivityController<NativeActivitySmap> game;
    private ActivityController<UIActivity> ui;
    /**
     * The object under test. Its private noahView field holds the OverlayManager whose layout and
     * container receive the banner and widget views.
     */
    private NoahCompose noah;

    /** The SDK keeps its session in statics, which live from test to test: start each from none. */
    @Before
    public void start() throws Exception {
        // Without this, callbacks from the previous test would remain in the static list.
        engine.clear();
        // Sets connected to false and the other three to null. The cast to Object lets the
        // conditional mix a Boolean with null.
        for (String field : new String[] {"connected", "noahId", "widgetView", "lastErrorMessage"}) {
            ReflectionHelpers.setStaticField(Noah.class, field, field.equals("connected") ? (Object) false : null);
        }
        // The widget view's single instance and its saved context are cleared, so a widget from an
        // earlier test's activity is not reused.
        Class<?> widget = Class.forName("jp.synotia.sdk.NoahWidgetView");
        ReflectionHelpers.setStaticField(widget, "instance", null);
        ReflectionHelpers.setStaticField(widget, "context", null);
        server = new NoahServer();
        // The cached client is dropped before baseUrl is set, so the next client is built against
        // this test's server rather than a previous one.
        Class<?> api = Class.forName("jp.synotia.sdk.ApiClient");
        ReflectionHelpers.setStaticField(api, "instance", null);
        ReflectionHelpers.setStaticField(api, "baseUrl", server.start());
        // Both activities are fully set up before CreateNoahView, which gets the UI activity;
        // tests later check that views land in that activity's window.
        game = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        ui = Robolectric.buildActivity(UIActivity.class).setup();
        noah = new NoahCompose();
        noah.CreateNoahView(ui.get());
    }

    @After
    public void stop() {
        // The server is stopped first, then each activity is taken down through pause, stop and
        // destroy.
        server.stop();
        ui.pause().stop().destroy();
        game.pause().stop().destroy();
    }

    /**
     * Polls up to 500 rounds of idling the main looper and sleeping 10 ms, so at least about five
     * seconds. Idling matters because callbacks posted to the main thread run only when the looper
     * is drained. On failure the message lists every callback seen.
     */
    private static void await(String event) throws InterruptedException {
        for (int i = 0; i < 500 && !engine.contains(event); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(event + " in " + engine, engine.contains(event));
    }

    /** The engine calls from its own thread. */
    private static void fromEngine(Runnable call) throws InterruptedException {
        // Joining means the call has returned before the test continues. Anything the call posts
        // to the main looper still waits for a later idle.
        Thread thread = new Thread(call);
        thread.start();
        thread.join();
    }

    /**
     * Used by tests that need a session before they call banner, widget, offer or status methods.
     */
    private void connect() throws InterruptedException {
        fromEngine(noah::Connect);
        await("connectSuccess");
    }

    private static boolean shownIn(View view, android.app.Activity activity) {
        // True only when the view hangs in the same window as the activity's decor view, that is,
        // it was attached to that activity's window.
        return view.getRootView() == activity.getWindow().getDecorView().getRootView();
    }

    @Test
    public void connectSucceedsAndWithoutNetworkReportsUnconnected() throws Exception {
        connect();
        // The session must report connected and the id the server issued.
        assertTrue(noah.IsConnect());
        assertEquals("NOAH-1", noah.GetNoahID());

        // Pause runs on the test thread; idling runs its main-thread work, after which the session
        // reads as disconnected.
        noah.Pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(noah.IsConnect());
        // The network is removed only after Connect has returned. The test therefore expects the
        // connectivity check behind connectUnconnected to run later, in asynchronous work. The
        // original NetworkInfo is kept so it can be restored.
        fromEngine(noah::Connect);
        ConnectivityManager connectivity = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        await("connectUnconnected");
        assertFalse(noah.IsConnect());

        // With the network restored and the list cleared, a fresh connectSuccess shows that
        // reconnecting works after an unconnected attempt.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        engine.clear();
        connect();
        assertTrue(noah.IsConnect());
    }

    @Test
    public void connectAndCommitDuringAConnectCommitsOnceConnected() throws Exception {
        // The second call arrives while the first Connect may still be in flight. The test expects
        // the commit to go through once connected rather than fail.
        fromEngine(noah::Connect);
        fromEngine(() -> noah.ConnectAndCommit(0));
        await("commitSuccess");
    }

    @Test
    public void connectAndCommitCommitsOnceThenReportsCommitOver() throws Exception {
        fromEngine(() -> noah.ConnectAndCommit(0));
        await("commitSuccess");
        // Exactly two callbacks in this order; a connect error or extra event would break the
        // equality.
        assertEquals(Arrays.asList("connectSuccess", "commitSuccess"), engine);

        // A second commit for the same offer is reported as commitOver. The server's third
        // recorded call carries the offer id it was given.
        fromEngine(() -> noah.Commit(0));
        await("commitOver");
        assertTrue(server.calls().get(2).contains("offer_id=OFF_721516cfae63581d"));
    }

    @Test
    public void bannerIsPlacedInTheOverlayAndCloseBannerRemovesIt() throws Exception {
        connect();
        // Banner rectangle: x 10, y 20, 300 wide and 50 high.
        fromEngine(() -> noah.ShowBannerView(10, 20, 300, 50));
        ViewGroup overlay = null;
        // noahView's layout is re-read each round because the overlay and its image are created on
        // the main thread, possibly after this call. The loop ends once the layout has a child, or
        // after 500 rounds.
        for (int i = 0; i < 500 && (overlay == null || overlay.getChildCount() == 0); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            overlay = ReflectionHelpers.<OverlayManager>getField(noah, "noahView").layout;
        }
        View banner = overlay.getChildAt(0);
        assertTrue(banner instanceof ImageView);
        assertTrue(shownIn(banner, ui.get()));
        // The rectangle passed to ShowBannerView is applied to the overlay's own AbsoluteLayout
        // params, not to the image inside it.
        AbsoluteLayout.LayoutParams place = (AbsoluteLayout.LayoutParams) overlay.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 50), Arrays.asList(place.x, place.y, place.width, place.height));

        // Once its posted work runs, CloseBanner detaches the whole overlay from its parent.
        fromEngine(noah::CloseBanner);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(overlay.getParent());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void widgetOpensWithItsImagesClosesAndFailsOnARefusedImage() throws Exception {
        connect();
        fromEngine(() -> noah.StartWidget("W1"));
        // widget:1 is the open result; closing later reports widget:2.
        await("widget:1");
        View widget = ReflectionHelpers.<OverlayManager>getField(noah, "noahView").container.getChildAt(0);
        // Advances one second of main-looper time so delayed layout work finishes before the
        // window and sizes are inspected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shownIn(widget, ui.get()));
        android.util.DisplayMetrics screen = ui.get().getResources().getDisplayMetrics();
        int frameHeight = ReflectionHelpers.<View>getField(widget, "contentFrame").getLayoutParams().height;
        // The content frame may be no taller than the screen's longer side in pixels.
        assertTrue(frameHeight <= Math.max(screen.widthPixels, screen.heightPixels));
        // The server must have served each image the widget uses, including the on and off images.
        assertTrue(server.calls().containsAll(Arrays.asList("/image/background.png", "/image/close.png", "/image/back.png",
                "/image/l1_on.png", "/image/l1_off.png")));
        WebView page = ReflectionHelpers.getField(widget, "webView");
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/widget/page?widget_id=W1"));

        // Clicking the first child of the close frame ends the widget: the last callback is
        // widget:2 and the view is detached.
        ViewGroup closeFrame = ReflectionHelpers.getField(widget, "closeButtonFrame");
        closeFrame.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("widget:2", engine.get(engine.size() - 1));
        assertNull(widget.getParent());

        engine.clear();
        // Second opening, against a server that sends no launcher buttons. It must still open, and
        // closing works the same way.
        server.withoutLauncherButtons();
        fromEngine(() -> noah.StartWidget("W2"));
        await("widget:1");
        // The earlier widget reference is read again, so the test relies on the same view instance
        // being reused across openings.
        ViewGroup secondClose = ReflectionHelpers.getField(widget, "closeButtonFrame");
        secondClose.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        engine.clear();
        // Refusing close.png makes this opening fail to load.
        server.refuse("close.png");
        fromEngine(() -> noah.StartWidget("W3"));
        AlertDialog error = null;
        // Polls for the alert the failed load shows, idling the looper between checks.
        for (int i = 0; i < 500 && error == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            error = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(error);
        assertEquals("The widget could not be loaded. Please try again later.", shadowOf(error).getMessage().toString());
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Pressing the alert's positive button reports widget:2, and it is the only callback: no
        // widget:1 came before it.
        assertEquals(Arrays.asList("widget:2"), engine);

        // Emptying the server's refused list lets every image load again for the next opening.
        ReflectionHelpers.<List<String>>getField(server, "refused").clear();
        fromEngine(() -> noah.StartWidget("W4"));
        await("widget:1");
        // Pausing while a widget is open sets resumePending on that widget.
        Noah.onWidgetPause();
        assertTrue(ReflectionHelpers.<Boolean>getField(widget, "resumePending"));
    }

    @Test
    public void statusOfferGuidFlagsEffectReviewPauseAndDispose() throws Exception {
        connect();
        // GetWidgetStatus reports updated:false and also available:true.
        fromEngine(noah::GetWidgetStatus);
        await("updated:false");
        assertTrue(engine.contains("available:true"));

        // OpenOffer starts a view intent from the game activity. Its URL carries both the session
        // id and the offer id.
        fromEngine(() -> noah.OpenOffer("OFF_08457eba4e251b45"));
        shadowOf(Looper.getMainLooper()).idle();
        Intent offer = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertTrue(offer.getDataString().contains("/offer?noah_id=NOAH-1&offer_id=OFF_08457eba4e251b45"));

        // The polling loop only sleeps and never idles the looper, so SetGUID's request must go
        // out from a background thread.
        noah.SetGUID("player-9");
        for (int i = 0; i < 500 && !server.calls().contains("/guid?noah_id=NOAH-1&guid=player-9"); i++) {
            Thread.sleep(10);
        }
        assertTrue(server.calls().contains("/guid?noah_id=NOAH-1&guid=player-9"));
        assertTrue(noah.GetOfferFlag());

        // Effect numbers are stored as different values: 0 is stored as 400, and 3 as 401.
        noah.SetBannerEffect(0);
        assertEquals(400, (int) ReflectionHelpers.getStaticField(Noah.class, "bannerEffect"));
        noah.SetBannerEffect(3);
        assertEquals(401, (int) ReflectionHelpers.getStaticField(Noah.class, "bannerEffect"));

        // The review dialog appears once main-thread work has run.
        fromEngine(noah::Review);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Pause issues the banner close to the engine and ends the session.
        fromEngine(noah::Pause);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(engine.contains("closeBanner"));
        assertFalse(noah.IsConnect());

        engine.clear();
        // Dispose clears noahView. A later ShowBannerView must then produce no callback at all.
        noah.Dispose();
        assertNull(ReflectionHelpers.getField(noah, "noahView"));
        fromEngine(() -> noah.ShowBannerView(0, 0, 10, 10));
        // A fixed 20 rounds, since there is no event to wait for.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(engine.toString(), engine.isEmpty());
    }
}
