/*
 * Stand-in for the Glossom (VeltaNex) ad network SDK's reward (see VeltaNex).
 */
package com.veltanex.sdk;

public class VeltaNexAdReward {
    private final boolean success;

    VeltaNexAdReward(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
