/*
 * Stand-in for the Glossom (VeltaNex) ad network SDK's availability callback (see com.veltanex.sdk.VeltaNex).
 */
package com.veltanex.listener;

public interface VeltaNexAdAvailabilityListener {
    void onVeltaNexAdAvailabilityChange(String zoneId, boolean available);
}
