/*
 * Runs the SDK's video screen and its legacy widget screen under Robolectric against a local
 * NoahServer that each test starts fresh, and checks playback controls, result codes and extras,
 * the calls the server receives, and the error dialogs. Before each test, start() resets static
 * fields of ApiClient and ImageResources by reflection and points ApiClient at the server's base
 * URL. Work is driven by advancing the paused main looper (run). Between looper steps,
 * awaitFinish, serverHeard and the dialog and web-view loops poll with short real sleeps, so work
 * that does not run on the main looper can land.
 */
package jp.synotia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import server.NoahServer;

/** The Noah SDK's two screens as Android starts them with their extras, against the Noah server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NoahScreensTest {
    private NoahServer server;
    /**
     * The address returned by server.start(), used both as ApiClient's baseUrl and as the prefix
     * of the video and widget page URLs.
     */
    private String base;

    @Before
    public void start() throws Exception {
        server = new NoahServer();
        base = server.start();
        // The statics are reset by reflection, so no instance or URL from an earlier test stays in
        // place when this test's screens start.
        ReflectionHelpers.setStaticField(ApiClient.class, "instance", null);
        ReflectionHelpers.setStaticField(ApiClient.class, "baseUrl", base);
        ReflectionHelpers.setStaticField(ImageResources.class, "instance", null);
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Moves the main looper's clock forward by millis and runs every task that falls due in that
     * span, including delayed ones.
     */
    private static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Polls for at most 500 rounds, each of 100 ms of looper time plus 10 ms of real sleep: about
     * 50 s of looper time and at least 5 s of wall time. The assertion fails if the activity still
     * isn't finishing after that.
     */
    private static void awaitFinish(Activity activity) throws InterruptedException {
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            run(100);
            Thread.sleep(10);
        }
        assertTrue(activity.isFinishing());
    }

    /**
     * call must hold a space, or split(" ")[1] throws. A recorded call matches if it starts with
     * the part before the space and contains the part after it. For example, "/video/close
     * duration=30000" matches a record that starts with "/video/close" and contains
     * "duration=30000". It waits about 3 s of real time and never advances the looper.
     */
    private boolean serverHeard(String call) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            for (String heard : server.calls()) {
                if (heard.startsWith(call.split(" ")[0]) && heard.contains(call.split(" ")[1])) {
                    return true;
                }
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Starts the video screen and plays the video for a few seconds. */
    private NoahVideoFragment startVideo(ActivityController<NoahMovieFragmentActivity> controller) {
        controller.setup();
        // Runs the tasks that setup posted, so the fragment is attached before the lookup by tag.
        shadowOf(Looper.getMainLooper()).idle();
        NoahVideoFragment fragment = (NoahVideoFragment) controller.get().getFragmentManager().findFragmentByTag("NoahVideoFragment");
        assertNotNull(fragment);
        // Robolectric builds no real surface, so a shadow-made SurfaceTexture is handed straight
        // to the fragment's surface callback at a 1080x607 size.
        SurfaceTexture texture = Shadow.newInstanceOf(SurfaceTexture.class);
        fragment.onSurfaceTextureAvailable(texture, 1080, 607);
        // 3000 ms of looper time lets the player prepare and start before a frame update is
        // reported.
        run(3000);
        fragment.onSurfaceTextureUpdated(texture);
        return fragment;
    }

    private ActivityController<NoahMovieFragmentActivity> videoScreen() {
        String video = base + "/video/V1.mp4";
        // ShadowMediaPlayer only plays sources that were registered with it; this one is given a
        // duration of 30000 ms and a preparation delay of 100 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(30000, 100));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoahMovieFragmentActivity.class)
                .putExtra("video_id", "V1").putExtra("video_url", video).putExtra("title", "Watch")
                .putExtra("notice", "Get a reward").putExtra("uid", "U1");
        return Robolectric.buildActivity(NoahMovieFragmentActivity.class, intent);
    }

    @Test
    public void theVideoPlaysSwitchesItsButtonsAndReportsCompletion() throws Exception {
        ActivityController<NoahMovieFragmentActivity> controller = videoScreen();
        NoahVideoFragment fragment = startVideo(controller);
        android.media.MediaPlayer player = ReflectionHelpers.getField(fragment, "mediaPlayer");
        assertTrue(player.isPlaying());

        ImageButton volume = ReflectionHelpers.getField(fragment, "volumeButton");
        // The volume button toggles: the first click must raise the left volume to 1.0, and the
        // second must drop it back to 0.0.
        volume.performClick();
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0f);
        volume.performClick();
        assertEquals(0.0f, shadowOf(player).getLeftVolume(), 0f);

        ImageButton full = ReflectionHelpers.getField(fragment, "playButton");
        ImageButton close = ReflectionHelpers.getField(fragment, "closeButton");
        // Each click on playButton flips the close button: hidden after the first click, visible
        // again after the second.
        full.performClick();
        assertEquals(View.INVISIBLE, close.getVisibility());
        full.performClick();
        assertEquals(View.VISIBLE, close.getVisibility());

        // 30000 ms covers the whole 30 s duration registered in videoScreen, so playback reaches
        // its end.
        run(30000);
        awaitFinish(controller.get());
        assertEquals(1001, shadowOf(controller.get()).getResultCode());
        Intent result = shadowOf(controller.get()).getResultIntent();
        // A completed video finishes with result code 1001, video_comp_result true and the same
        // video_id.
        assertTrue(result.getBooleanExtra("video_comp_result", false));
        assertEquals("V1", result.getStringExtra("video_id"));
        assertTrue(serverHeard("/video/complete video_id=V1"));
    }

    @Test
    public void closingEarlyReportsThePositionAndFinishesWithoutReward() throws Exception {
        ActivityController<NoahMovieFragmentActivity> controller = videoScreen();
        NoahVideoFragment fragment = startVideo(controller);
        ImageButton close = ReflectionHelpers.getField(fragment, "closeButton");
        close.performClick();
        awaitFinish(controller.get());
        assertEquals(1001, shadowOf(controller.get()).getResultCode());
        // The default is true here, so this fails both when the extra is true and when it is
        // missing; only an explicit false passes.
        assertFalse(shadowOf(controller.get()).getResultIntent().getBooleanExtra("video_comp_result", true));
        // serverHeard matches one fragment after the path, so the duration and the position are
        // checked separately.
        assertTrue(serverHeard("/video/close duration=30000"));
        assertTrue(serverHeard("/video/close position="));
    }

    @Test
    public void aServerErrorShowsTheErrorDialog() throws Exception {
        // From here on the server refuses /video/complete, so the end of playback meets a server
        // error.
        server.refuse("/video/complete");
        ActivityController<NoahMovieFragmentActivity> controller = videoScreen();
        startVideo(controller);
        run(30000);
        AlertDialog dialog = null;
        // Polls for up to about 3 s of real time, idling the looper each round, until the dialog
        // exists.
        for (int i = 0; i < 300 && dialog == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            dialog = ShadowAlertDialog.getLatestAlertDialog();
        }
        assertNotNull(dialog);
        assertEquals("The video could not be played. Please try again later.", shadowOf(dialog).getMessage().toString());
        // Pressing the dialog's positive button must lead to the activity finishing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitFinish(controller.get());
    }

    @Test
    public void aPlaybackErrorShowsTheErrorDialogAndReportsNoCompletion() throws Exception {
        ActivityController<NoahMovieFragmentActivity> controller = videoScreen();
        NoahVideoFragment fragment = startVideo(controller);
        // Fires the player's error listener as a playback failure, without any completion.
        shadowOf((android.media.MediaPlayer) ReflectionHelpers.getField(fragment, "mediaPlayer")).invokeErrorListener(1, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // A real 300 ms pause gives any request already in flight time to reach the server before
        // its absence is asserted; on failure, the message lists every call the server recorded.
        Thread.sleep(300);
        assertFalse(server.calls().toString(), server.calls().toString().contains("/video/complete"));
    }

    @Test
    public void aRecreatedVideoScreenKeepsItsOneFragment() {
        // recreate destroys the activity and builds it again from saved state; a back-stack count
        // of 1 shows the video fragment was not added a second time.
        ActivityController<NoahMovieFragmentActivity> controller = videoScreen().setup();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, controller.get().getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theWidgetViewFollowsTheActivityItIsOpenedFrom() {
        // Asks for the widget view with a first activity, then with a second; the shared instance
        // must report the second activity as its context.
        NoahWidgetView.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(second, NoahWidgetView.getInstance(second).getContext());
    }

    /**
     * Adds the uid, the page URL and the two image paths to the given intent, gives the window
     * focus, then polls for about 3 s until the activity's webView field is set.
     */
    private ActivityController<NoahWidgetActivity> legacyWidget(Intent intent) throws InterruptedException {
        ActivityController<NoahWidgetActivity> controller = Robolectric.buildActivity(NoahWidgetActivity.class,
                intent.putExtra("uid", "U1").putExtra("widget_url", base + "/widget/page?widget_id=W1")
                        .putExtra("back_image_url", "/image/background.png").putExtra("close_image_url", "/image/close.png")).setup();
        controller.windowFocusChanged(true);
        WebView page = null;
        for (int i = 0; i < 300 && page == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            page = ReflectionHelpers.getField(controller.get(), "webView");
        }
        assertNotNull(page);
        return controller;
    }

    @Test
    public void theLegacyWidgetOpensWithoutABackgroundColour() throws Exception {
        // Only legacyWidget's own assertions run here, with an intent that has no background_color
        // extra.
        legacyWidget(new Intent(RuntimeEnvironment.getApplication(), NoahWidgetActivity.class));
    }

    @Test
    public void theLegacyWidgetLoadsItsImagesShowsThePageAndCloseSendsItsResult() throws Exception {
        List<Integer> results = new ArrayList<Integer>();
        // Records each result code the SDK reports for the widget.
        Noah.setOnWidgetListener((result, widget) -> results.add(result));
        ActivityController<NoahWidgetActivity> controller = legacyWidget(new Intent(RuntimeEnvironment.getApplication(),
                NoahWidgetActivity.class).putExtra("background_color", "#336699"));
        WebView page = ReflectionHelpers.getField(controller.get(), "webView");
        assertEquals(base + "/widget/page?widget_id=W1", shadowOf(page).getLastLoadedUrl());
        // Unlike serverHeard, this needs exact entries, and it checks once without waiting.
        assertTrue(server.calls().contains("/image/background.png") && server.calls().contains("/image/close.png"));
        // The SDK's view ids are looked up by resource name in the app's package.
        int backId = controller.get().getResources().getIdentifier("jp_synotia_sdk_widget_back_image", "id", controller.get().getPackageName());
        assertTrue(((ImageView) controller.get().findViewById(backId)).getDrawable() instanceof BitmapDrawable);

        int closeId = controller.get().getResources().getIdentifier("jp_synotia_sdk_close_button", "id", controller.get().getPackageName());
        controller.get().findViewById(closeId).performClick();
        // 1000 ms of looper time lets the close finish; the first result reported must be 900.
        run(1000);
        assertTrue(controller.get().isFinishing());
        assertEquals(900, (int) results.get(0));
        // The widget listener is set through a static call, so it is cleared to keep it out of
        // later tests.
        Noah.setOnWidgetListener(null);
    }
}
