/*
 * Stand-in for the Facebook SDK 3.x Graph API response (see Account).
 */
package com.facebook;

public class Response {
    private final FacebookRequestError error;

    Response(FacebookRequestError error) {
        this.error = error;
    }

    /** Null when the request succeeded. */
    public final FacebookRequestError getError() {
        return error;
    }
}
