/*
 * Stand-in for the AppLovin SDK's settings (see AppLovinSdk).
 */
package com.applovin.sdk;

public class AppLovinSdkSettings {
    public void setTestAdsEnabled(boolean enabled) {
    }
}
