/*
 * Turns JavaScript click callbacks from page script into WebEvent objects and puts them on the
 * shared event queue, for code elsewhere to take and handle.
 */
package net.nend.android.internal.ui.webevent;

import android.webkit.JavascriptInterface;

import java.util.concurrent.BlockingQueue;

/**
 * The JavaScript interface that reports ad, close and information clicks.
 */
public class ClickWebBridge extends WebBridge {

    public ClickWebBridge(BlockingQueue<WebEvent> eventQueue, String adId) {
        super(eventQueue, adId);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClickAd() {
        // Only the ad click builds a new event tagged with this bridge's adId; close and
        // information clicks enqueue shared WebEvent constants instead.
        eventQueue.add(new WebEvent(WebEvent.EventType.CLICK_AD, adId));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClickClose() {
        eventQueue.add(WebEvent.CLICK_CLOSE);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClickInformation() {
        eventQueue.add(WebEvent.CLICK_INFORMATION);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void isVersion402Later() {

    }

}
