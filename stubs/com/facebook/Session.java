/*
 * Stand-in for the Facebook SDK 3.x session (see Account): signs in the Account given by the test
 * or run, asks it for more permissions, and tells the status callbacks each state, posted to the
 * main looper.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Opens from Account.current() at once instead of showing a sign-in dialog, failing when no user
 * is set or login fails. Added permissions come only if the Account grants them all. Each state
 * change is posted to every status callback on the main looper.
 */
public class Session {
    private static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("ads_management", "create_event", "rsvp_event");
    private static Session active;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private final List<String> permissions = new ArrayList<String>();
    private SessionState state = SessionState.CREATED;

    private Session() {
    }

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public static boolean isPublishPermission(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || PUBLISH_PERMISSIONS.contains(permission));
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public void openForRead(OpenRequest request) {
        if (request.callback != null) {
            callbacks.add(request.callback);
        }
        change(SessionState.OPENING, null);
        Account account = Account.current();
        if (account.user == null || account.loginFails) {
            change(SessionState.CLOSED_LOGIN_FAILED, null);
            return;
        }
        permissions.addAll(account.grantedAtLogin);
        change(SessionState.OPENED, null);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    public void requestNewReadPermissions(NewPermissionsRequest request) {
        requestNewPermissions(request);
    }

    private void requestNewPermissions(NewPermissionsRequest request) {
        Account account = Account.current();
        if (!account.grantedWhenAsked.containsAll(request.permissions)) {
            change(state, new Exception("The user declined " + request.permissions));
            return;
        }
        permissions.addAll(request.permissions);
        change(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /**
     * Sets CLOSED without telling the status callbacks, unlike the SDK, which reports the closed
     * state to them.
     */
    public void closeAndClearTokenInformation() {
        permissions.clear();
        state = SessionState.CLOSED;
    }

    private void change(final SessionState newState, final Exception exception) {
        state = newState;
        for (final StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
            main.post(() -> callback.call(this, newState, exception));
        }
    }

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        public Session build() {
            return new Session();
        }
    }

    public static final class OpenRequest {
        private StatusCallback callback;

        public OpenRequest(Activity activity) {
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }
    }

    public static final class NewPermissionsRequest {
        private final List<String> permissions;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = new ArrayList<String>(permissions);
        }

        public NewPermissionsRequest setLoginBehavior(SessionLoginBehavior behavior) {
            return this;
        }
    }
}
