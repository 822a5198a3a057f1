/*
 * Stand-in for the AdColony SDK's app options (see AdColony).
 */
package com.adcolony.sdk;

public class AdColonyAppOptions {
    /**
     * The flag is ignored here, unlike AdColony, which sets test mode.
     */
    public AdColonyAppOptions setTestModeEnabled(boolean enabled) {
        return this;
    }
}
