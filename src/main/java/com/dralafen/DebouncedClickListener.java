/*
 * Suppresses clicks arriving less than 300 ms after the previous one. Every click, even a
 * suppressed one, restarts the interval, so a steady stream of fast taps never fires.
 */
package com.dralafen;

import android.view.View;

class DebouncedClickListener implements View.OnClickListener {
    
    private long lastClickTime = 0;
    private final long MIN_CLICK_INTERVAL = 300;

    private static void noop() {
    }
    
    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastClickTime >= MIN_CLICK_INTERVAL) {
            onThrottledClick();
        }
        lastClickTime = currentTime;
    }
    
    public void onThrottledClick() {
    }
}
