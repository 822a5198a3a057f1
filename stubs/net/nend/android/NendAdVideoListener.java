/*
 * Stand-in for the nend SDK's video callbacks (see NendAdVideo).
 */
package net.nend.android;

public interface NendAdVideoListener {
    void onLoaded(NendAdVideo ad);

    void onFailedToLoad(NendAdVideo ad, int errorCode);

    void onShown(NendAdVideo ad);

    void onClosed(NendAdVideo ad);
}
