/*
 * Stand-in for the Facebook SDK 3.x sign-in behaviours (see Account).
 */
package com.facebook;

public enum SessionLoginBehavior {
    SUPPRESS_SSO
}
