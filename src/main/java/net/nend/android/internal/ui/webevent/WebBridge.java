/*
 * Holds the event queue and ad id that the JavaScript bridges share, and gives every subclass a
 * source-viewing callback.
 */
package net.nend.android.internal.ui.webevent;

import android.webkit.JavascriptInterface;

import java.util.concurrent.BlockingQueue;

/**
 * The superclass for the JavaScript interface
 */
class WebBridge {

    final BlockingQueue<WebEvent> eventQueue;
    final String adId;

    WebBridge(BlockingQueue<WebEvent> eventQueue, String adId) {
        this.eventQueue = eventQueue;
        this.adId = adId;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void viewSource(final String param) {
        // BlockingQueue.add throws IllegalStateException when a bounded queue is full, and the
        // exception is not caught here.
        eventQueue.add(new WebEvent(WebEvent.EventType.VIEW_SOURCE, adId, param));
    }

}
