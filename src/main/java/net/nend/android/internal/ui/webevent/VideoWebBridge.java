/*
 * Lets page script report the video area and ad clicks by putting WebEvent objects tagged with the
 * ad's id on the shared queue.
 */
package net.nend.android.internal.ui.webevent;

import android.webkit.JavascriptInterface;

import java.util.concurrent.BlockingQueue;

/**
 * The JavaScript interface that reports ad clicks and the video area.
 */
public class VideoWebBridge extends WebBridge {

    public VideoWebBridge(BlockingQueue<WebEvent> eventQueue, String adId) {
        super(eventQueue, adId);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setVideoRect(final String param) {
        // The rectangle string is queued unparsed, so whoever takes the event from the queue
        // decides how to read it.
        eventQueue.add(new WebEvent(WebEvent.EventType.VIDEO_RECT, adId, param));
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void onClickAd() {
        eventQueue.add(new WebEvent(WebEvent.EventType.CLICK_AD, adId));
    }
}
