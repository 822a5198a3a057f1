/*
 * Stand-in for Facebook's servers and sign-in dialog (the Facebook SDK 3.x can't be had here): the
 * account that signs in on this device, as a test or run gives it. It names the user and friends,
 * the permissions granted at sign-in and those the user grants when asked later, whether sign-in
 * fails, and keeps what is posted to the feed and the installs reported.
 */
package com.facebook;

import android.os.Bundle;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Account {
    private static Account current = new Account(null, null);

    final GraphUser user;
    final List<GraphUser> friends = new ArrayList<GraphUser>();
    final List<String> grantedAtLogin = new ArrayList<String>();
    final List<String> grantedWhenAsked = new ArrayList<String>();
    final List<Bundle> feed = Collections.synchronizedList(new ArrayList<Bundle>());
    boolean loginFails;
    int installs;

    private Account(String id, String name) {
        user = id == null ? null : new GraphUser(id, name);
    }

    /** The account that signs in from now on; without one, sign-in fails. */
    public static Account signIn(String id, String name) {
        current = new Account(id, name);
        current.grantedAtLogin.add("public_profile");
        return current;
    }

    static Account current() {
        return current;
    }

    public Account withFriend(String id, String name) {
        friends.add(new GraphUser(id, name));
        return this;
    }

    /** Permissions the user grants at sign-in. */
    public Account grantingAtLogin(String... permissions) {
        Collections.addAll(grantedAtLogin, permissions);
        return this;
    }

    /** Permissions the user grants when the app asks for them later. */
    public Account grantingWhenAsked(String... permissions) {
        Collections.addAll(grantedWhenAsked, permissions);
        return this;
    }

    public Account failingLogin() {
        loginFails = true;
        return this;
    }

    /** The feed posts so far, oldest first. */
    public List<Bundle> feed() {
        return new ArrayList<Bundle>(feed);
    }

    public int installs() {
        return installs;
    }
}
