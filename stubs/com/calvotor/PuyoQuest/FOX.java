/*
 * Stand-in for the FOX install-tracking service, which can't be had here. It sends nothing and
 * keeps, in order, what it was told: the start-up, the conversion, each session start and each
 * URL-scheme check (with the URL the activity was opened with, if any).
 */
package com.calvotor.PuyoQuest;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class FOX {
    private static final List<String> told = new ArrayList<String>();

    public static synchronized void initialize(Activity activity) {
        told.add("initialize");
    }

    public static synchronized void sendConversion() {
        told.add("sendConversion");
    }

    public static synchronized void sendStartSession() {
        told.add("sendStartSession");
    }

    public static synchronized void SetUrlScheme(Activity activity) {
        String url = activity.getIntent() == null ? null : activity.getIntent().getDataString();
        told.add(url == null ? "SetUrlScheme" : "SetUrlScheme " + url);
    }

    /** What it was told so far, oldest first. */
    public static synchronized List<String> told() {
        return new ArrayList<String>(told);
    }
}
