/*
 * Stand-in for the Facebook SDK 3.x app events logger (see Account): activating the app reports its
 * install to the Account.
 */
package com.facebook;

import android.content.Context;

public class AppEventsLogger {
    public static void activateApp(Context context) {
        Account.current().installs++;
    }
}
