/*
 * Stand-in for the Facebook SDK 3.x sign-in behaviours (see Account); every one shows the same
 * sign-in here.
 */
package com.facebook;

public enum SessionLoginBehavior {
    SSO_WITH_FALLBACK, SSO_ONLY, SUPPRESS_SSO
}
