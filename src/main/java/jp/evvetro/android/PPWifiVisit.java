/*
 * Records one observation of a Wi-Fi visit session: the PPWifi, the RSSI, the start and
 * last-update times, the dwell time, the session ID and the visit phase. Every field is final and
 * is set only by the constructor, with a getter for each.
 */
package jp.evvetro.android;

import java.io.Serializable;
import java.util.Date;

/**
 * wifiへの訪問セッション（Arrive〜Depart）を表現する為のクラスです。
 */
public class PPWifiVisit implements Serializable {

	private static final long serialVersionUID = 1L;
    
    // プロパティ変数
    private final int rssi;
    private final PPWifi ppwifi;
    /**
     * The Date objects are kept as the same references the caller passed in. If a caller changes
     * such a Date afterwards, the value returned by the getter changes with it.
     */
    private final Date startTime;
    private final Date lastUpdateTime;
    /**
     * The dwell time is a boxed Long, so it is null whenever the constructor receives null.
     * getDwellTime returns it without unboxing.
     */
    private final Long dwellTime;
    private final String wifiSessionID;
    private final PPWifiVisitStatus ppwifiVisitStatus;

    /**
     * These are the three phases of a visit. ARRIVE and DEPART bound the session and SIGHTING
     * covers the observations in between.
     */
    public static enum PPWifiVisitStatus {
        PP_WIFI_VISIT_STATUS_ARRIVE,
        PP_WIFI_VISIT_STATUS_SIGHTING,
        PP_WIFI_VISIT_STATUS_DEPART
    }
    
    // Constractor
    public PPWifiVisit (PPWifi _ppwifi,int _rssi,Date _startTime,Date _lastUpdateTime,Long _dwellTime,String _wifiSessionID,PPWifiVisitStatus _ppwifiVisitStatus) {
        ppwifi = _ppwifi;
        rssi = _rssi;
        startTime = _startTime;
        lastUpdateTime = _lastUpdateTime;
        dwellTime = _dwellTime;
        wifiSessionID = _wifiSessionID;
        ppwifiVisitStatus = _ppwifiVisitStatus;
    }
    

    public PPWifi getPPWifi(){
        return ppwifi;
    }
    public int getRSSI() {
        return rssi;
    }
    public Date getStartTime() {
        return startTime;
    }
    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }
    public String getWifiSessionID() {
        return wifiSessionID;
    }
    public PPWifiVisitStatus getPPWifiVisitStatus() {
        return ppwifiVisitStatus;
    }
    public Long getDwellTime() {
        return dwellTime;
    }
}
