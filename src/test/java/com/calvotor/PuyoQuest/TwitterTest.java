/*
 * Runs the Twitter sign-in and tweet flow through NativeActivitySmap's static calls against a
 * local TwitterServer. The browser step is followed by reading the authorization page's redirect
 * and feeding it back to the activity as a new intent. Before each test, the server's refusal
 * flag, the saved request and access tokens and the OAuth state are reset, because they are static
 * and outlive a single activity. The tests show the OAuth state as -1 after a reset, 0 while
 * waiting on the browser, 1 after a failure and 2 once signed in.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import server.TwitterServer;

/** The engine's Twitter job through NativeActivitySmap against the stand-in Twitter API. */
@RunWith(RobolectricTestRunner.class)
public class TwitterTest {
    private TwitterServer twitter;
    private ActivityController<NativeActivitySmap> controller;

    @Before
    public void start() throws Exception {
        // One server instance is shared by every test, so its settings are reset here.
        twitter = TwitterServer.shared();
        twitter.setRefusingRequestTokens(false);
        NativeActivitySmapBase.requestToken = null;
        ReflectionHelpers.setStaticField(NativeActivitySmapBase.class, "accessToken", null);
        NativeActivitySmapBase.ResetState();
        controller = Robolectric.buildActivity(NativeActivitySmap.class).setup();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /** OAuth opens the browser on the authorization page; returns where that page sends the user back. */
    private Uri signInInBrowser() throws Exception {
        NativeActivitySmap.OAuth();
        assertEquals(0, NativeActivitySmap.GetOAuthState());
        Intent browser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // Pausing matches the game leaving the foreground while the browser is open, so the later
        // newIntent and resume come in the usual order.
        controller.pause();
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        // Redirects are not followed, so the 302 response's Location header, which holds the app
        // callback carrying the token, can be read instead of fetched.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
        return Uri.parse(page.getHeaderField("Location"));
    }

    private void returnFromBrowser(Uri callback) {
        // The callback reaches the activity as a new intent followed by a resume, and the sign-in
        // is expected to be finished once resume returns.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, callback)).resume();
    }

    @Test
    public void signInThenTweet() throws Exception {
        Uri callback = signInInBrowser();
        assertTrue(callback.toString().startsWith("smapcallback://NativeActivitySmap?oauth_token=rt"));
        returnFromBrowser(callback);
        assertEquals(2, NativeActivitySmap.GetOAuthState());

        NativeActivitySmap.Tweet("hello");
        assertEquals(Arrays.asList("hello"), twitter.statuses());
        // After a successful sign-in, a new OAuth call whose request token is refused reports
        // state 1, so a fresh attempt replaces the signed-in state.
        twitter.setRefusingRequestTokens(true);
        NativeActivitySmap.OAuth();
        assertEquals(1, NativeActivitySmap.GetOAuthState());
    }

    @Test
    public void refusedRequestTokenMissingVerifierAndResetGiveFailedAndNone() throws Exception {
        twitter.setRefusingRequestTokens(true);
        NativeActivitySmap.OAuth();
        assertEquals(1, NativeActivitySmap.GetOAuthState());
        // A refused request token starts no browser activity.
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        twitter.setRefusingRequestTokens(false);
        Uri callback = signInInBrowser();
        // Rebuilding the callback with only oauth_token drops any verifier, and the sign-in is
        // then left failed.
        returnFromBrowser(Uri.parse("smapcallback://NativeActivitySmap?oauth_token=" + callback.getQueryParameter("oauth_token")));
        assertEquals(1, NativeActivitySmap.GetOAuthState());

        NativeActivitySmap.ResetState();
        assertEquals(-1, NativeActivitySmap.GetOAuthState());
    }
}
