/*
 * Stand-in for the AppLovin SDK's implementation class (see com.applovin.sdk.AppLovinSdk): one
 * instance per SDK key.
 */
package com.applovin.impl.sdk;

import android.content.Context;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.HashMap;
import java.util.Map;

public class AppLovinSdkImpl extends AppLovinSdk {
    private static final Map<String, AppLovinSdkImpl> INSTANCES = new HashMap<String, AppLovinSdkImpl>();

    /**
     * The settings and context are ignored here; only the key selects the instance.
     */
    public static synchronized AppLovinSdkImpl getInstance(String sdkKey, AppLovinSdkSettings settings, Context context) {
        AppLovinSdkImpl sdk = INSTANCES.get(sdkKey);
        if (sdk == null) {
            INSTANCES.put(sdkKey, sdk = new AppLovinSdkImpl());
        }
        return sdk;
    }

    public void initializeSdk() {
    }
}
