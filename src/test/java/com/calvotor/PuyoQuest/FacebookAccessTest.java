/*
 * Tests FacebookAccess on a started main activity. Each test first sets up the signed-in account
 * through Account.signIn, choosing which permissions it grants and when. It then calls an access
 * method and runs the main looper so that queued callbacks finish before GetStatus is read.
 * Opening succeeds when the needed permissions are granted at login or on request, and it ends in
 * STATUS_ERROR otherwise.
 */
package com.calvotor.PuyoQuest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import com.facebook.Account;
import com.facebook.Session;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The engine's Facebook job through FacebookAccess on the started main activity, against the stand-in account. */
@RunWith(RobolectricTestRunner.class)
public class FacebookAccessTest {
    private ActivityController<NativeActivitySmap> controller;
    private FacebookAccess facebook;

    @Before
    public void start() {
        // Clears any session left by an earlier test so that OpenSession starts with no active
        // session.
        Session.setActiveSession(null);
        controller = Robolectric.buildActivity(NativeActivitySmap.class).setup();
        facebook = new FacebookAccess();
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * The main looper is idled before the status is read because the results of OpenSession arrive
     * through posted callbacks.
     */
    private int open() {
        facebook.OpenSession(controller.get());
        shadowOf(Looper.getMainLooper()).idle();
        return facebook.GetStatus();
    }

    @Test
    public void openSessionWithItsPermissionsEndsDone() {
        Account.signIn("100", "Ann").grantingAtLogin("publish_actions", "user_friends");
        assertEquals(FacebookAccess.STATUS_DONE, open());
        assertTrue(facebook.IsOpenSession());
    }

    @Test
    public void aMissingPermissionIsAskedForAndALoginFailureEndsInError() {
        // The permission is missing at login and granted only when requested, so the session must
        // ask for it to reach STATUS_DONE.
        Account.signIn("100", "Ann").grantingWhenAsked("publish_actions");
        assertEquals(FacebookAccess.STATUS_DONE, open());
        assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));

        // Signing in again without granting any permission leaves publish_actions missing, so this
        // open ends in STATUS_ERROR with no open session.
        Account.signIn("100", "Ann");
        assertEquals(FacebookAccess.STATUS_ERROR, open());
        assertFalse(facebook.IsOpenSession());

        Account.signIn("100", "Ann").failingLogin();
        assertEquals(FacebookAccess.STATUS_ERROR, open());
        assertFalse(facebook.IsOpenSession());
    }

    @Test
    public void meFriendsFeedInstallAndClose() {
        Account account = Account.signIn("100", "Ann").grantingAtLogin("publish_actions", "user_friends")
                .withFriend("200", "Bob").withFriend("300", "Cy");
        open();

        facebook.UpdateMe();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FacebookAccess.STATUS_DONE, facebook.GetStatus());
        assertEquals("100", facebook.GetMyId());

        // Before UpdateFriendList is called the friend list is an empty array, not null.
        assertArrayEquals(new String[0], facebook.GetFriendList());
        facebook.UpdateFriendList();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[] {"200", "300"}, facebook.GetFriendList());

        facebook.FeedMe("Cleared!", "PuyoQuest", "caption", "description", "https://img.example/p.png", "https://game.example");
        // FeedMe reports STATUS_LOGGING_IN until the main looper runs the post, and only then
        // becomes STATUS_DONE.
        assertEquals(FacebookAccess.STATUS_LOGGING_IN, facebook.GetStatus());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FacebookAccess.STATUS_DONE, facebook.GetStatus());
        // The posted bundle holds the six FeedMe arguments, in order, under the keys message,
        // name, caption, description, picture and link.
        Bundle post = account.feed().get(0);
        assertEquals(Arrays.asList("Cleared!", "PuyoQuest", "caption", "description", "https://img.example/p.png", "https://game.example"),
                Arrays.asList(post.getString("message"), post.getString("name"), post.getString("caption"),
                        post.getString("description"), post.getString("picture"), post.getString("link")));

        facebook.PublishInstall(controller.get());
        assertEquals(1, account.installs());

        // After CloseSession, a request such as UpdateMe ends in STATUS_ERROR instead of using the
        // closed session.
        facebook.CloseSession();
        assertFalse(facebook.IsOpenSession());
        facebook.UpdateMe();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(FacebookAccess.STATUS_ERROR, facebook.GetStatus());
    }
}
