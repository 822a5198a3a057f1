/*
 * Stand-in for Google Play services' advertising-id client, which can't be had here. The device's
 * advertising id is read from the secure setting "advertising_id"; a device without it has no id.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.provider.Settings;

public class AdvertisingIdClient {
    /**
     * Any thread may call this stub, unlike Play services, whose getAdvertisingIdInfo throws
     * IllegalStateException when called on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        return new Info(Settings.Secure.getString(context.getContentResolver(), "advertising_id"));
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
