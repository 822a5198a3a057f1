/*
 * Stand-in for the Facebook SDK 3.x request error (see Account).
 */
package com.facebook;

public final class FacebookRequestError {
    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
