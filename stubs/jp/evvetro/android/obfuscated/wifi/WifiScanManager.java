/*
 * Stand-in for the PP SDK's Wi-Fi scanner, which can't be had here: it keeps the scan settings it
 * is given and scans nothing.
 */
package jp.evvetro.android.obfuscated.wifi;

import android.content.Context;

public final class WifiScanManager {
    private static WifiScanManager instance;
    private int highScanInterval;
    private int lowScanInterval;
    private boolean createDetectLog;
    private boolean noCreateVisitLog;

    public static synchronized WifiScanManager getInstance() {
        if (instance == null) {
            instance = new WifiScanManager();
        }
        return instance;
    }

    public void setHighScanInterval(Context context, int sec) {
        highScanInterval = sec;
    }

    public void setLowScanInterval(Context context, int sec) {
        lowScanInterval = sec;
    }

    public void setCreateDetectLog(Context context, boolean flag) {
        createDetectLog = flag;
    }

    public void setNoCreateVisitLog(Context context, boolean flag) {
        noCreateVisitLog = flag;
    }
}
