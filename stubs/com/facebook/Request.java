/*
 * Stand-in for the Facebook SDK 3.x Graph API request (see Account): "me", "me/friends" and posts to
 * "me/feed" answered from the Account, for an open session only, on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers Graph API requests from Account.current() instead of the network, on the main looper,
 * failing unless the session is opened and a user signed in. Only me, me/friends and a POST to
 * me/feed are served (the post is kept in the Account's feed); any other path gets an error.
 */
public class Request {
    private final Session session;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private GraphUserCallback userCallback;
    private GraphUserListCallback userListCallback;

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        Request request = new Request(session, "me", null, HttpMethod.GET, null);
        request.userCallback = callback;
        return request;
    }

    public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
        Request request = new Request(session, "me/friends", null, HttpMethod.GET, null);
        request.userListCallback = callback;
        return request;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(this::execute);
    }

    private void execute() {
        Account account = Account.current();
        boolean open = session != null && session.isOpened() && account.user != null;
        Response response = new Response(open ? null : new FacebookRequestError("An active access token must be used"));
        if (userCallback != null) {
            userCallback.onCompleted(open ? account.user : null, response);
        } else if (userListCallback != null) {
            userListCallback.onCompleted(open ? new ArrayList<GraphUser>(account.friends) : null, response);
        } else {
            if (open && graphPath.equals("me/feed") && httpMethod == HttpMethod.POST) {
                account.feed.add(new Bundle(parameters));
            } else if (open) {
                response = new Response(new FacebookRequestError("Unsupported request " + httpMethod + " " + graphPath));
            }
            if (callback != null) {
                callback.onCompleted(response);
            }
        }
    }

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }
}
