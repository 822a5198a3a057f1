/*
 * Stand-in for the Glossom (VeltaNex) ad network SDK's play callbacks (see com.veltanex.sdk.VeltaNex).
 */
package com.veltanex.listener;

public interface VeltaNexAdListener {
    void onVeltaNexVideoStart(String zoneId);

    void onVeltaNexVideoClose(String zoneId);
}
