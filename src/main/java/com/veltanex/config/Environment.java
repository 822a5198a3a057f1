/*
 * Chooses the endpoint for loading ads through fixed environment checks. Only the mock case reads
 * a URL from the host app's BuildConfig by reflection.
 */
package com.veltanex.config;

import android.content.Context;

import java.lang.reflect.Field;

import com.veltanex.NotificationIconResources;

public class Environment {
    public static boolean isMock() {
        // Compares two fixed literals, so this returns false; isStaging and isDev follow the same
        // pattern.
        if ("prod".equals("mock")) {
            return true;
        }

        return false;
    }

    public static boolean isStaging() {
        if ("prod".equals("stg")) {
            return true;
        }

        return false;
    }

    public static boolean isDev() {
        if ("prod".equals("dev")) {
            return true;
        }

        return false;
    }

    public static boolean isProd() {
        return true;
    }

    public static String getLoadAdUrl() {
        // With the checks as written, isProd decides, and the production endpoint is returned.
        if (Environment.isMock()) {
            return Environment.getBuildConfigUrl();
        } else if (Environment.isDev()) {
            return "https://stg-adrequest.example/load_ad";
        } else if (Environment.isProd()) {
            return "https://adrequest.example/load_ad";
        } else if (Environment.isStaging()) {
            return "https://stg-adrequest.example/load_ad";
        } else {
            return "https://stg-adrequest.example/load_ad";
        }
    }

    private static String getBuildConfigUrl() {
        Context ctx = NotificationIconResources.getContext();
        try {
            // The class name is built from the app's package name; because the field is static,
            // get(null) reads it.
            Field field = Class.forName(ctx.getPackageName() + ".BuildConfig").getField("GAD_REQUEST_URL");

            String result = (String) field.get(null);

            return result + "/load_ad";
        } catch (Exception e) {
            // Any failure, such as a missing class or field or a value that is not a String,
            // returns a fixed local endpoint.
            return "http://10.0.2.2:3000/load_ad";
        }
    }
}
